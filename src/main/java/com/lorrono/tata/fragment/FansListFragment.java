/*
 * Shows a paged list of users fetched from an HTTP endpoint whose path ends in the type argument,
 * for the user_id argument. Pull-to-refresh resets paging and loads page 1, and load-more loads
 * the next page. Both go through load_data, whose callback adds the rows and then calls one of
 * three stop helpers to clear the busy flag and update the refresh layout. A follow_update event
 * on the default EventBus starts a fresh refresh, so the fragment registers in onCreate and
 * unregisters in onDestroy.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.FansAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansListFragment extends BaseFragment {


    /**
     * ajaxing is 1 while a request is in flight and nopost is 1 once the last page has been seen.
     * offset is the number of pages loaded so far, and refresh is 1 when loading through the
     * pull-to-refresh header.
     */
    private int ajaxing = 0;
    private int pagesize = 20;
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;

    private FansAdapter mAdapter;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.nodata)
    ImageView nodata;

    private int user_id = 0;

    private String keyword = "";
    private String type="fans";

    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;

    private JSONObject userinfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // autoRefresh runs the same onRefresh listener as a manual pull, so the list restarts from
        // page 1.
        if (event.message.getString("event_type").equals("follow_update")) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);


        // Sets an OK result with postlist=load each time the view is built, for a fragment that
        // started this one for a result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("postlist","load");
        setFragmentResult(RESULT_OK,returnIntent);

        Bundle arguments = getArguments();
        System.out.println(arguments);
        if (arguments != null) {
            if(arguments.containsKey("key")) {
                keyword = arguments.getString("keyword");
            }
            if(arguments.containsKey("user_id")) {
                user_id = arguments.getInt("user_id");
            }

            // type defaults to "fans" and becomes the last path segment of the request URL.
            if(arguments.containsKey("type")) {
                type = arguments.getString("type");
            }
        }

        setRefreshHeader();
        // autoRefresh must follow setRefreshHeader, since it fires the listener registered there
        // to load the first page.
        refreshLayout.autoRefresh();
        return root;
    }




    private void load_data() {

        // Skips a request while one is running or after the last page, so repeated load-more
        // triggers don't overlap.
        if (ajaxing == 1 || nopost == 1) {
            return;
        }

        userinfo = AppUtils.get_user_info();
        // A new client with 2-second read, write and connect timeouts is built for every request.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ajaxstart();
        // Pages are 1-based on the server, so page is offset+1. Offset 0 requests page 1, and
        // after two successful pages offset is 2 and page 3 is requested.
        OkGo.<JSONObject>get("https://api.example/api/users/"+type)
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("page",offset+1)
                .params("user_id",user_id)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject json = response.body();
                        JSONObject datalist = new JSONObject();
                        JSONArray newslst = new JSONArray();
                        // Rows are read from data.data. A missing key at either level leaves
                        // newslst empty, and the callback goes to nodatastop.
                        if(json.containsKey("data")){
                            datalist = json.getJSONObject("data");
                            if(datalist.containsKey("data")){
                                newslst = datalist.getJSONArray("data");
                            }
                        }
                        if (newslst.size() > 0) {
                            System.out.println(newslst.size());
                            pagesize =datalist.getInteger("per_page");
                            // A page shorter than per_page is the last one. With per_page 20, a
                            // page of 7 rows sets nopost, so no further load-more request is sent.
                            if (newslst.size()<pagesize){
                                nopost = 1;
                            }

                            // An offset above 0 means a load-more, so the rows are appended. The
                            // first page is prepended and the list is scrolled to the top.
                            if (offset > 0) {
                                onLoadMore(newslst);
                            } else if((newslst).size() > 0){
                                onRefreshData(newslst);
                            }
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Failure leaves offset and nopost unchanged and marks the layout as
                        // having no more data, so only a new refresh, which resets offset to 0,
                        // loads again.
                        errorstop();
                    }

                });
    }

    private void showProgress(){
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress(){
        tipDialog.dismiss();
    }

    private void ajaxstart(){
        ajaxing = 1;//开始加载数据
        // The loading dialog appears only for a first page loaded without the pull header, where
        // refresh is 0.
        if(offset==0 && refresh==0) {
            showProgress();
        }
    }

    private void errorstop(){
        ajaxing = 0;
        if(offset == 0){
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop(){
        ajaxing = 0;
        if(offset == 0){
            // On the first page, an empty result sets nopost and shows the no-data image. On later
            // pages it just ends load-more with no more data.
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop(){
        ajaxing = 0;
        if(offset == 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(refresh == 0) {
                hideProgress();
            }else{
                refreshLayout.finishRefresh(500);
            }

            if(nopost ==1){
                refreshLayout.setNoMoreData(true);
            }
        }else{
            if(nopost ==1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else if(refresh ==1){
                refreshLayout.finishLoadMore(500);
            }else{
                refreshLayout.finishLoadMore(500);
            }
        }
        // offset advances only here, after a non-empty page, so it counts the pages that loaded
        // successfully.
        offset++;
    }

    private void onRefreshData(JSONArray json) {
        mAdapter.prepend(json);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray json) {
        mAdapter.append(json);
    }

    private void setRefreshHeader() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Resetting nopost and clearing the layout's no-more-data flag must come before
                // load_data, which returns early while nopost is 1.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (nopost == 0){
                    load_data();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        mAdapter = new FansAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new FansAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos,JSONObject json) {
                toTagDetial(json);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }



    private void toTagDetial(JSONObject obj) {
        Bundle bundle = new Bundle();
        // The tapped row must carry uid, because getInteger's Integer result is unboxed to the int
        // put in the bundle. A missing username is passed on as null.
        bundle.putInt("user_id", obj.getInteger("uid"));
        bundle.putString("user_name",obj.getString("username"));

        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }





}
