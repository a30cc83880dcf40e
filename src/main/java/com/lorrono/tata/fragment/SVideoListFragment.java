/*
 * Shows a paged three-column grid of items fetched from a server endpoint named in the fragment
 * arguments, with pull-to-refresh and load-more. The arguments set the query, and EventBus search
 * or filter events change it later. load_data sends one GET at a time, guarded by the ajaxing
 * flag, and its callback either replaces or appends to both the adapter and postarray. The
 * ajaxstart, ajaxstop, errorstop and nodatastop helpers close the refresh or load-more gesture,
 * and ajaxstop advances offset, which also serves as the zero-based page counter. A tap passes
 * postarray and the tapped item's index to a detail fragment.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.SVideoListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SVideoListFragment extends BaseFragment{


    private SVideoListAdapter mAdapter;


    /**
     * Set to 1 while a request is in flight; load_data returns early while it is, so overlapping
     * refresh and load-more gestures send at most one request.
     */
    private int ajaxing = 0;
    private int cat = 0;
    /**
     * Replaced by the server's per_page on each non-empty response; a page shorter than this marks
     * the end of the list.
     */
    private int pagesize = 20;
    /**
     * Count of pages already loaded: the next request asks for page offset + 1, and zero means the
     * next response replaces the list instead of appending to it.
     */
    private int offset = 0;
    /**
     * Set to 1 once a short page, or an empty first page, arrives; load_data then sends nothing
     * until a refresh, search or filter event resets it.
     */
    private int nopost = 0;
    /**
     * Set to 1 by the pull-to-refresh listener; ajaxstart shows the blocking dialog for a
     * first-page load only when this is 0.
     */
    private int refresh = 1;

    private int is_collection = 0;

    private String keyword = "";


    private JSONObject  filter = new JSONObject();

    /**
     * Every row loaded so far, including rows from AppUtils.add_ad_row, kept in load order so
     * toPost can hand the whole list to the detail screen.
     */
    private  JSONArray postarray = new JSONArray();
    private Bundle arguments;

    private HttpParams params;
    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;


    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.nodata)
    ImageView nodata;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Kept because load_data and toPost read api, type and user_id from it on every call,
        // while cat, key and filter are copied out once here.
        arguments = getArguments();
        if (arguments != null) {

            if(arguments.containsKey("cat")){
                cat = arguments.getInt("cat");
            }
            if(arguments.containsKey("key")){
                keyword  = arguments.getString("key");
            }
            if(arguments.containsKey("filter")){
                String filterstring = arguments.getString("filter");
                System.out.println(filterstring);
                // The filter argument is a JSON string and is parsed into an object here.
                filter = JSON.parseObject(filterstring);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
       String event_type  = message.getString("event_type");

        // A new keyword restarts paging from page 1; autoRefresh fires the refresh listener, which
        // reloads the list.
        if(event_type.equals("search")){
            keyword = message.getString("key");
            nopost = 0;
            offset = 0;
            refreshLayout.autoRefresh();
        }

        if(event_type.equals("filter_update")){

            filter = message.getJSONObject("filter");

            nopost = 0;
            offset = 0;
            refreshLayout.autoRefresh();
        }
    }



    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment,null);
        ButterKnife.bind(this, root);
        setRefreshHeader();
        // Starts the first load through the refresh listener registered just above, so
        // setRefreshHeader must run before this.
        refreshLayout.autoRefresh();
        return root;
    }

    private void load_data(){
        // Drops the call while a request is running or after the last page; both flags are reset
        // by the refresh listener or by search and filter events.
        if(ajaxing==1 || nopost==1){
            return ;
        }

        JSONObject user =  AppUtils.get_user_info();

        HttpParams params = new HttpParams();
        // offset counts loaded pages from zero, so after two pages offset is 2 and this asks for
        // page 3.
        int page = offset + 1;
        params.put("page", page);
        params.put("type", this.arguments.getString("type"));

        if(!this.keyword.isEmpty()){
            params.put("keyword", this.keyword);
        }

        if(arguments.containsKey("user_id")){
            params.put("user_id", arguments.getInt("user_id"));
        }

        if(arguments.containsKey("type")){
            params.put("type", arguments.getString("type"));
        }

       // Each request builds a new client with 2-second read, write and connect timeouts.
       builder  = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);


        System.out.println(params);
        // Sets ajaxing before the request goes out, so a second gesture arriving during the
        // request is ignored.
        ajaxstart();

        this.params = params;

        System.out.println(params);

        System.out.println(this.arguments.getString("api"));
        // The endpoint path comes from the api argument, the token header from the stored user
        // info, and tag(this) labels the request with this fragment.
        OkGo.<JSONObject>get("https://app.example/api/" + this.arguments.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params(params)
                .execute(new JsonCallback<JSONObject>() {



                    @Override
                    public void onSuccess(Response<JSONObject> response) {


                        console_debug(response.body());
                        JSONObject  postjson = response.body();
                        JSONObject postdata  =  new JSONObject() ;

                        JSONArray posttdata = new JSONArray();
                        // Items are read from data.data; if either level is missing, posttdata
                        // stays empty and the response is handled as no data.
                        if(postjson.containsKey("data")) {
                            postdata = postjson.getJSONObject("data");
                            if (postdata.containsKey("data")) {
                                posttdata = postdata.getJSONArray("data");
                            }
                        }
                        if(posttdata.size() > 0 ){
                            System.out.println(posttdata.size());
                            pagesize = postdata.getInteger("per_page");

                            // For example, with per_page 20 a page of 13 items sets nopost, so no
                            // further load is sent and ajaxstop marks the list as complete.
                            if(posttdata.size() < pagesize ){
                                nopost = 1;
                            }

                            JSONArray datas = new JSONArray();
                            datas.fluentAddAll(posttdata);

                            // Ad rows go only into the copy stored in postarray; the adapter is
                            // given posttdata rather than this result.
                            datas = AppUtils.add_ad_row(page, datas, arguments.getString("api"));

                            // offset still holds its old value here, because ajaxstop advances it
                            // only afterwards, so zero means this response answers a refresh and
                            // replaces postarray.
                            if (offset > 0) {
                                onLoadMore(posttdata);
                                postarray.fluentAddAll(datas);
                            } else if (posttdata.size() > 0) {

                                onRefreshData(posttdata);
                                postarray = new JSONArray();
                                postarray.fluentAddAll(datas);
                            }
                            // Ends the gesture and advances offset, so it must run after the list
                            // has been updated.
                            ajaxstop();
                        }else{
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Any request failure ends loading; on the first page the list is hidden
                        // behind the no-data image.
                        errorstop();
                    }
                });

    }


    private void setRefreshHeader() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout rl) {
                // Resetting offset and nopost makes the next response replace the list instead of
                // appending to it.
                offset = 0;
                nopost =0;
                refresh = 1;

                // Clears the no-more-data state left by an earlier last page so load-more works
                // again.
                rl.setNoMoreData(false);
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                if(nopost==0){
                    load_data();
                }
            }
        });


        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        // The adapter starts empty; rows are added only through onRefreshData and onLoadMore.
        mAdapter = new SVideoListAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new SVideoListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, JSONObject sv) {

                toPost(sv, position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

    }




    private void toPost(JSONObject sv, int position) {

        Bundle bundle = new Bundle();
        // The whole loaded list goes to the detail screen, not just the tapped row, along with
        // offset, so that screen can continue from the same page.
        bundle.putString("posts", postarray.toString());
        if(!keyword.isEmpty()){
            bundle.putString("key", keyword);
        }
        if(arguments.containsKey("user_id")){
            bundle.putInt("user_id", arguments.getInt("user_id"));
        }
        bundle.putInt("offset", offset);


       Log.e("terrytoPost post","position = " + sv.getInteger("id") );

        // Stays 0 when no row with the tapped id is found.
        int pos  = 0;

        // Find the clicked item's index in postarray, skipping ad rows
        for (int i = 0; i < postarray.size(); i++) {
            JSONObject temp = postarray.getJSONObject(i);

            // Ad rows are skipped and content rows are matched by id, because pos must be an index
            // into postarray, which includes ad rows, while the adapter's position does not count
            // them.
            if((temp.get("is_ad")==null) || (temp.containsKey("is_ad")==false)){
               Log.e("terrytoPost item","position = " + temp.getInteger("id") );
                if(temp.getInteger("id").equals(sv.getInteger("id"))){
                    Log.e("terrytoPost index","position = " +i );
                    pos = i;
                    break;
                }
            }
        }

        Log.e("terrytoPost","position = " +pos );
        bundle.putInt("pos", pos);

        bundle.putString("api", arguments.getString("api"));

        SmallVideoDetialFragment cs = new SmallVideoDetialFragment();
        cs.setArguments(bundle);
        startFragment(cs);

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
        ajaxing = 1;
        // The dialog appears only for a first-page load not started by pull-to-refresh; otherwise
        // the refresh header is the indicator.
        if(offset == 0 && refresh == 0 ){
            showProgress();
        }
    }

    private void errorstop(){
        ajaxing = 0;
        // On the first page the list is hidden and the layout stops offering load-more; on a later
        // page only the load-more footer ends and the rows already shown stay.
        if(offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh==1){
                refreshLayout.finishRefresh(500);
            }
        }else{

            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop(){
        ajaxing = 0;
        if(offset == 0) {
            // An empty first page also sets nopost, so load_data refuses further requests until a
            // refresh; an empty later page only ends the footer.
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh==1){
                refreshLayout.finishRefresh(500);
            }

        }else{

            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop(){
        ajaxing = 0;
        if(offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            // refresh 0 means ajaxstart showed the dialog, so it is dismissed here; otherwise the
            // pull header closes after 500 ms.
            if(refresh==0){
                hideProgress();
            }else{
                refreshLayout.finishRefresh(500);
            }

            if(nopost == 1){
                refreshLayout.setNoMoreData(true);
            }

        }else {
            if (nopost == 1) {

                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // Advanced only after a non-empty page, so errors and empty pages leave the page number
        // unchanged and the next request asks for the same page.
        offset  = offset + 1;
    }


    private void onRefreshData(JSONArray posts){

        // The view scrolls back to the top after refreshed rows are given to the adapter.
        mAdapter.prepend(posts);
        mRecyclerView.scrollToPosition(0);

    }


    private void onLoadMore(JSONArray posts){
        mAdapter.append(posts);
    }




}
