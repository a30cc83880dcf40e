/*
 * Shows a paged, pull-to-refresh list of posts fetched from a JSON API and mixes in rendered
 * express ad views. onCreate reads the list type and keyword from the arguments, and onCreateView
 * binds the views and triggers an auto refresh. The refresh listener resets paging and calls
 * load_data, which sends a GET request for page offset+1 along with the stored unlike ids. Its
 * callback hands rows to the adapter and finishes through ajaxstop, nodatastop or errorstop, which
 * share the ajaxing, offset, nopost and refresh flags that gate further loads. EventBus messages
 * restart the list for a new search or a follow change, or request ads once the tab is selected.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.adapter.TouTiaoListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.interfaces.RecycleScrollListener;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TouTiaoListFragment extends BaseFragment {


    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    private TouTiaoListAdapter mAdapter;

    /**
     * Rebuilt on every load_data call, so each request gets its own client with 2-second read,
     * write and connect timeouts.
     */
    private OkHttpClient.Builder builder;

    /**
     * Assigned only by showProgress and dismissed by hideProgress.
     */
    private QMUITipDialog tipDialog;

    /**
     * Kept from onCreate because load_data and setRefreshHeader later read user_id, api and type
     * from it; it may be null.
     */
    private Bundle arguments;

    /**
     * Set by ajaxstart and cleared by each of the three stop methods, so load_data ignores
     * triggers while a request is outstanding.
     */
    private int ajaxing = 0; //0代表执行完毕， 1代表正在执行

    /**
     * Sent as the type request parameter, and "my_follow" makes the list reload on follow events;
     * the "type" argument overrides the default.
     */
    private String type = "new";

    /**
     * Overwritten from the response's per_page; a page shorter than this marks the list as
     * exhausted.
     */
    private int pagesize = 20;

    /**
     * Count of pages loaded so far: the request asks for page offset+1 and ajaxstop increments it
     * after each successful page, while 0 means the next result is a first page that is prepended.
     */
    private int offset = 0;

    /**
     * Once it is 1, load_data returns at once until a refresh, search or follow event resets it to
     * 0.
     */
    private int nopost = 0;//代表是否已经加载完全部数据

    /**
     * When 1, a finished first page closes the refresh header animation instead of the tip dialog.
     */
    private int refresh =1;//代表是否以下拉刷新方式查看

    private int is_collection = 0;

    private int is_follow = 0;

    /**
     * Sent as the keyword parameter only when non-empty; it is seeded from the "key" argument and
     * replaced by search events.
     */
    private String keyword= "";

    /**
     * Rendered ad views; the tab-selected event requests ads only while this is still empty.
     */
    private List<View> adviews = new ArrayList<>();

    /**
     * Main-thread handler for the delayed ad requests; onDestroy drops its pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        arguments = getArguments();
        if(arguments != null){

            if(arguments.containsKey("type"))
                type = arguments.getString("type");//动态类型

            if(arguments.containsKey("key"))
                keyword = arguments.getString("key");

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any list request still running, because load_data tags each one with this
        // fragment.
        OkGo.getInstance().cancelTag(this);
        // A null token removes every pending callback and message, including the delayed
        // loadExpressAd runnables.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread because the branches touch views and the refresh layout; the action
     * is chosen by the event_type string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject paramr = event.message;

        String event_type = paramr.getString("event_type");
        // Resets paging for the new keyword; autoRefresh then fires the refresh listener, which
        // resets offset and nopost again and calls load_data.
        if (event_type.equals("search")) {
            keyword = paramr.getString("key");
            nopost = 0;
            offset = 0;
            refreshLayout.autoRefresh();
        }

        // Only the my_follow list reloads on follow changes, and it calls load_data directly, so
        // no refresh header animation runs and an in-flight request still blocks it.
        if((event_type.equals("follow_update") || event_type.equals("user_follow_update")) && type.equals("my_follow")){
            nopost = 0;
            offset =0;
            load_data();
        }

        if(event_type.equals("loadExpressAd")){
        }

        // Ads are requested on tab selection only if none have rendered yet, after the same 500 ms
        // delay the other ad requests use.
        if (event_type.equals("toutiaoonTabSelected")) {
            if(adviews.size() == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadExpressAd();
                    }
                }, 500);
            }
        }

    }

    @Override
    protected View onCreateView() {

        View contextView = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        // Binds the @BindView fields, which setRefreshHeader and every later view access depend
        // on, so it must come first.
        ButterKnife.bind(this, contextView);
        setRefreshHeader();
        // Fires the refresh listener installed by setRefreshHeader, which starts the first load.
        refreshLayout.autoRefresh();
        return contextView;
    }

    /**
     * Fetches the next page. The page number is offset+1, so offset 0 requests page 1 and offset 2
     * requests page 3.
     */
    private void load_data(){

        if(ajaxing == 1) return;//代表正在加载
        if(nopost == 1) return;//代表已经不加载

        JSONObject userinfo = AppUtils.get_user_info();

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // ajaxing is set before the request goes out, so a second trigger during the request
        // returns at the guard above.
        ajaxstart();
        // Kept in a local because the callback passes it to add_ad_row.
        int page = offset+1;

        HttpParams params = new HttpParams();
        params.put("page",page);
        params.put("type",this.type);

        // Ids stored under the toutiao_unlike key, which the unlike sheet writes through, are sent
        // as one comma-joined value; for example, ids 5 and 9 become "5,9".
        JSONArray allunlikearr = AppUtils.get_prefs_array("toutiao_unlike");
        if (allunlikearr.size() > 0) {
            String alike = TextUtils.join(",", allunlikearr);
            params.put("unlike", alike);
        }

        if(!keyword.equals("")) params.put("keyword",keyword);

        if(arguments != null && arguments.containsKey("user_id")){
            int user_id = arguments.getInt("user_id");
            params.put("user_id",user_id);//用户ID
        }

        String api = "toutiao/get_list";

        // The path defaults to toutiao/get_list and can be replaced by the "api" argument.
        if(arguments != null && arguments.containsKey("api")) {
            api = arguments.getString("api");

        }

        GetRequest postRequest = OkGo.<JSONObject>get("https://app.example/api/" + api);

        // Tagged with this fragment so onDestroy can cancel it; the token header comes from the
        // stored user info.
        postRequest.tag(this).client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params(params)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();

                        console_debug(body);

                        // Empty defaults let a body without data or data.data fall through to the
                        // no-data branch.
                        JSONObject data = new JSONObject();
                        JSONArray all = new JSONArray();
                        if(body.containsKey("data")){
                            data = body.getJSONObject("data");

                            if(data.containsKey("data")){
                                all = data.getJSONArray("data");
                            }
                        }

                        if(all.size() > 0){

                            System.out.println(all.size());

                            // For example, with per_page 20 and 12 rows returned, nopost becomes 1
                            // and no further page is requested.
                            pagesize = data.getInteger("per_page");
                            if(all.size() < pagesize)
                                nopost = 1; //代表已经全部加载

                            JSONArray yes_all = AppUtils.add_ad_row(page, all, "toutiao");

                            // A later page is appended and triggers another ad request 500 ms
                            // later, while a first page is prepended only if add_ad_row returned
                            // rows.
                            if(offset > 0){
                                onLoadMore(yes_all);

                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadExpressAd();
                                    }
                                }, 500);
                            }
                            else if(yes_all.size() > 0) onRefreshData(yes_all);


                            // Runs after the adapter update; it closes the indicators and advances
                            // offset, whereas the no-data path leaves offset unchanged.
                            ajaxstop();
                        } else
                        {
                            //代表无数据
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Clears ajaxing and leaves offset and nopost as they were, so a later
                        // refresh can retry.
                        errorstop();
                    }
                });

    }

    /**
     * Installs the refresh and load-more listeners, the layout manager, an optional scroll
     * listener, the adapter and its click handling, then schedules the first ad request; it needs
     * the bound views.
     */
    private void setRefreshHeader(){

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                offset = 0;
                nopost = 0;
                refresh = 1;
                // Clears the no-more-data state that a previous pass may have set through any of
                // the stop methods.
                refreshlayout.setNoMoreData(false);
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if(nopost == 0){
                    //加载更多
                    load_data();
                }
            }
        });

        // Overrides the default params so every row spans the full width and wraps its height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);

        if(arguments != null && arguments.containsKey("type")){
            String ptype = arguments.getString("type");

            // Only a "userslist" list forwards downward scroll distances as "scrollDown" events
            // carrying px.
            if(ptype.equals("userslist")){
                //定义滑动监听
                RecycleScrollListener onScrollListener = new RecycleScrollListener();
                onScrollListener.setOnScrollDirectionListener(new RecycleScrollListener.OnScrollDirectionListener() {
                    @Override
                    public void scrollUp(int px) {
                        Log.d("onScrollChanged 向上滑", "" + px);
                    }

                    @Override
                    public void scrollDown(int px) {
                        Log.d("onScrollChanged 向下滑", "" + px);
                        JSONObject event = new JSONObject();
                        event.put("event_type", "scrollDown");
                        event.put("px", px);
                        EventBus.getDefault().post(new MessageEvent(event));
                    }
                });

                mRecyclerView.addOnScrollListener(onScrollListener);
            }
        }

        // Starts with no data; rows arrive through prepend and append.
        mAdapter = new TouTiaoListAdapter(getActivity(),getContext(), null);

        mAdapter.setOnItemClickListener(new TouTiaoListAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position, JSONObject post_item){

                // The delete icon opens the unlike sheet, while the image, author, images and
                // title all open the detail page.
                switch (view.getId()){
                    case R.id.delicon:
                        showUnlikeBottomSheet(position,post_item);
                        break;
                    case R.id.img:
                        toPost(post_item);
                        break;
                    case R.id.post_author:
                        toPost(post_item);
                        break;
                    case R.id.post_images:
                        toPost(post_item);
                        break;
                    case R.id.post_title:
                        toPost(post_item);

                        break;
                }
            }

        });

        mRecyclerView.setAdapter(mAdapter);

        // The first ad request runs 500 ms after setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExpressAd();
            }
        }, 500);


    }



    /**
     * Requests three express ads, passing a width equal to the screen width minus 30 dp, converted
     * to dp, with height 0. Each loaded ad gets its listener and is rendered, and only views that
     * render successfully reach the adapter through bindAdListener.
     */
    private void loadExpressAd(){

        //获取屏幕宽度并减去边距
        int padding = QMUIDisplayHelper.dp2px(getContext(), 30);

        // For example, a 1080 px screen at density 3 gives padding 90 px, displayWidth 990 px, and
        // 330 dp after conversion.
        int displayWidth = QMUIDisplayHelper.getScreenWidth(getContext()) - padding;
        float expressViewWidth = displayWidth;
        float expressViewHeight = (float)Math.floor((float)displayWidth/1.78f);

        expressViewWidth = QMUIDisplayHelper.px2dp(getContext(),(int)expressViewWidth);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth,0) //期望模板广告view的size,单位dp
                .build();
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext());
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("openseterror", "onError——————code:" + code + "----message:"+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d("openseterror","onFeedAdLoad");
                // The listener is attached before render() so the render callbacks reach it.
                for (int i = 0; i < ads.size(); i++) {
                    bindAdListener(ads.get(i), i);
                    ads.get(i).render();
                }
            }
        });

    }

    /**
     * Click, show and render failure only log; a successful render with a non-null view is added
     * to the adapter and recorded in adviews.
     */
    private void bindAdListener(@NonNull TTNativeExpressAd ad, int index) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                //广告被点击
                Log.e("ExpressView","广告被点击");
            }
            @Override
            public void onAdShow(View view, int type) {
                //广告展示
                Log.e("ExpressView","广告展示");
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:");

            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:");
                if(view != null) {
                    Log.e("ExpressView","view not null:");
                    mAdapter.add_adview(view);
                    adviews.add(view);
                }

            }
        });
    }

    /**
     * Shows a two-item sheet for one row. Item 0 passes the post id and the toutiao_unlike key,
     * which load_data reads back, to AppUtils.unlike_post and removes row pos from the adapter.
     * Item 1 opens the report page in WebPageModule.
     */
    private void showUnlikeBottomSheet(final int pos, JSONObject post_item){

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle("")
                .setAddCancelBtn(false)
                .setAllowDrag(true)
                .setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();

                        // Positions follow the addItem order below: 0 is the first item and 1 the
                        // second.
                        if(position == 0){
                            AppUtils.unlike_post(post_item.getInteger("id"),"toutiao_unlike");
                            mAdapter.delete(pos);
                        }

                        if(position == 1){
                            Intent intent = new Intent(getActivity(), WebPageModule.class);
                            intent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                            startActivity(intent);
                        }
                    }
                });
        builder.setCheckedIndex(40);
        builder.addItem("不感兴趣！");
        builder.addItem("举报内容");
        builder.build().show();
    }


    /**
     * Opens the detail fragment with the whole post as a JSON string plus its id.
     */
    private void toPost(JSONObject post_item){

        Bundle bundle = new Bundle();
        bundle.putString("post",post_item.toString());
        bundle.putInt("post_id",post_item.getInteger("id"));
        ToutiaoDetialFragment fragment = new ToutiaoDetialFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }


    /**
     * Builds a new loading dialog on every call and keeps it for hideProgress.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Pairs with showProgress, because ajaxstart and ajaxstop use the same first-page, refresh-0
     * condition.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart(){
        this.ajaxing =1;
        if(offset == 0 && refresh ==0)  showProgress();
    }

    /**
     * A failed first page hides the list, shows the no-data image and marks no more data; a failed
     * later page closes load-more with the no-more-data footer.
     */
    private void errorstop(){
        this.ajaxing =0;
        if(offset == 0){
            //用户没数据
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }
        else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Same as errorstop, except an empty first page also sets nopost to 1, so loads stop until a
     * refresh resets it.
     */
    private void nodatastop(){
        this.ajaxing =0;
        if(offset == 0){
            //用户没数据
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1){
                refreshLayout.finishRefresh(500);
            }
        }
        else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * Shows the list on the first page, closes whichever indicator is active and marks the end
     * when nopost is 1.
     */
    private void ajaxstop(){
        this.ajaxing =0;
        if(offset == 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(refresh == 0){
                hideProgress();
            }
            else{
                refreshLayout.finishRefresh(500);
            }

            if(nopost == 1){
                refreshLayout.setNoMoreData(true);
            }
        }
        else{
            if(nopost == 1)
                refreshLayout.finishLoadMoreWithNoMoreData();
            else
                refreshLayout.finishLoadMore(500);
        }
        // Advanced last, so after page 1 offset is 1 and the next request asks for page 2.
        offset++;
    }

    /**
     * New rows go to the top and the list scrolls to position 0 so they are visible.
     */
    private void onRefreshData(JSONArray series) {
        mAdapter.prepend(series);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray series) {
        mAdapter.append(series);
    }

}
