/*
 * Shows a paged list of orders fetched over HTTP, with pull-to-refresh and load-more gestures from
 * a refresh layout. Both gestures lead to load_data, which checks the ajaxing and nopost flags and
 * requests page offset+1. The returned array goes to onRefreshData for the first page or
 * onLoadMore for later pages. Then ajaxstop, nodatastop or errorstop clears ajaxing and closes the
 * matching indicator; only ajaxstop advances offset. A follow_update event from EventBus starts a
 * fresh pull-to-refresh.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrono.tata.adapter.OrderListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersListFragment extends BaseFragment{

    @BindView(R.id.emptyView) ConstraintLayout mEmptyView;
    @BindView(R.id.nodata) ImageView nodata;
    @BindView(R.id.refreshLayout) RefreshLayout refreshLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    /**
     * ajaxing and nopost are 0/1 flags: a request is in flight, or the last page has been seen.
     * offset counts pages already loaded. refresh is 1 for pull-gesture loads and 0 when the
     * centred dialog should show instead. The server's per_page value overwrites pagesize.
     */
    private int ajaxing = 0,pagesize = 20,offset = 0,nopost = 0,refresh = 1,user_id = 0;
    private String keyword = "",type = "fans";
    private JSONObject userinfo;
    private OkHttpClient.Builder builder;
    private OrderListAdapter mAdapter;
    private QMUITipDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so EventBus stops delivering events once the
        // fragment is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other event types are ignored. autoRefresh runs the same listener as a manual pull, so
        // paging restarts at page 1.
        if (event.message.getString("event_type").equals("follow_update")) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);

        // Returns result code -1 with postlist=load to the fragment that started this one.
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(-1, intent);
        // Arguments are optional, and each key is copied only if present; otherwise the defaults
        // "", 0 and "fans" remain.
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle != null) {
            if (bundle.containsKey("keyword")) {
                this.keyword = bundle.getString("keyword");
            }
            if (bundle.containsKey("user_id")) {
                this.user_id = bundle.getInt("user_id");
            }
            if (bundle.containsKey("type")) {
                this.type = bundle.getString("type");
            }
        }
        /* 设置头部 */
        setRefreshHeader();
        /* 首次进入下拉刷新 */
        refreshLayout.autoRefresh();
        return root;
    }

    private void load_data(){
        /* 正在加载或已经加载完成 */
        if(this.ajaxing == 1 || this.nopost == 1){
            return;
        }
        // The stored login is read on every call, and its Token value is sent as a request header.
        userinfo = AppUtils.get_user_info();

        // A new client is built for each request with 2-second timeouts, so a stalled server ends
        // in onError quickly.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // ajaxstart must set ajaxing before the request, so a gesture arriving meanwhile is turned
        // away by the guard above.
        ajaxstart();
        // offset 0 requests page 1; after two successful loads, offset is 2 and page 3 is
        // requested.
        int page = offset + 1;
        OkGo.<JSONObject>get("https://api.shop.example/api/users/order_list")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("page", page)
                .execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                console_debug(response.body());
                JSONObject result = response.body();
                // These defaults turn a response without data or data.data into an empty array
                // that reaches nodatastop.
                JSONObject data = new JSONObject();
                JSONArray post = new JSONArray();
                if(result.containsKey("data")) {
                    data = result.getJSONObject("data");
                    if(data.containsKey("data")) {
                        post = data.getJSONArray("data");
                    }
                }
                if(post.size() > 0) {
                    System.out.println(post.size());
                    // With per_page 20 and 13 items returned, 13 < 20 sets nopost to 1 and the
                    // list counts as complete. Exactly 20 items leaves nopost at 0.
                    pagesize = data.getInteger("per_page");
                    if(post.size() < pagesize){
                        nopost = 1;
                    }
                    // offset still holds its pre-request value because ajaxstop increments it
                    // later, so 0 means this was page 1.
                    if(offset > 0) {
                        onLoadMore(post);
                    }else {
                        if(post.size() > 0) {
                            onRefreshData(post);
                        }
                    }
                    // Runs after nopost is set, since ajaxstop reads nopost to choose how to close
                    // the load-more footer.
                    ajaxstop();
                }else{
                    nodatastop();
                }
            }
            @Override
            public void onError(Response<JSONObject> response) {
                // Timeouts and network failures arrive here.
                errorstop();
            }
        });
    }

    private void setRefreshHeader() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Sends paging back to page 1 and clears the nopost guard. setNoMoreData(false)
                // re-enables load-more after an earlier final page.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });

        // When nopost is 1 the last page has already arrived, so the gesture starts no request.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                /* 未加载完成 */
                if(nopost == 0){
                    load_data();
                }
            }
        });


        // Items fill the width and wrap their content height.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // The adapter starts with no data and gets the first page through prepend.
        mAdapter = new OrderListAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new OrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Expects uid and username in data and opens UserCenterFragment for that user.
     */
    private void toTagDetial(JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", data.getInteger("uid"));
        bundle.putString("user_name", data.getString("username"));
        UserCenterFragment dynamicFragment = new UserCenterFragment();
        dynamicFragment.setArguments(bundle);
        startFragment(dynamicFragment);
    }

    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Dismisses the dialog from showProgress, matching ajaxstart's condition offset 0 and refresh
     * 0.
     */
    private void hideProgress(){
        tipDialog.dismiss();
    }

    private void ajaxstart(){
        this.ajaxing = 1;
        /* 像qq在屏幕中间点点点 */
        if(this.offset == 0 && this.refresh == 0) {
            this.showProgress();
        }
    }

    /**
     * A first-page failure hides the list and shows the nodata image; a later-page failure closes
     * the footer as if no more data exists. offset is left as is, so the next refresh retries page
     * 1.
     */
    private void  errorstop() {
        this.ajaxing = 0;
        if(this.offset == 0){
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(this.refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Unlike errorstop, an empty first page also sets nopost, which blocks load-more until the
     * next refresh resets it.
     */
    private void  nodatastop() {
        this.ajaxing = 0;
        if(this.offset == 0){
            this.nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(this.refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Closes whichever indicator this load opened, with a 500 ms delay where one is given. It
     * increments offset last, so the checks above still see the pre-request page.
     */
    private void ajaxstop(){
        //返回数据成功
        this.ajaxing = 0;
        if(this.offset == 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(this.refresh == 0) {
                hideProgress();
            }else{
                refreshLayout.finishRefresh(500);
            }
            if(this.nopost == 1){
                refreshLayout.setNoMoreData(true);
            }
        }else{
            if(this.nopost == 1){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                refreshLayout.finishLoadMore(500);
            }
        }
        this.offset ++;
    }

    /**
     * Page-one items go to the adapter's prepend, and the list scrolls back to the top.
     */
    private void onRefreshData(JSONArray jsonArray) {
        mAdapter.prepend(jsonArray);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Later pages are passed to the adapter's append.
     */
    private void onLoadMore(JSONArray jsonArray) {
        mAdapter.append(jsonArray);
    }
}
