/*
 * Shows a paged feed of posts in a two-column staggered grid with pull-to-refresh and load-more,
 * and adds rendered express ads into the same adapter. onCreate reads the fragment arguments that
 * choose the endpoint, feed type, category and keyword. load_data then fetches one page per call,
 * and the ajaxstart/ajaxstop/errorstop/nodatastop helpers update the shared paging state (ajaxing,
 * offset, nopost) and the refresh widgets. EventBus messages from other screens re-run searches,
 * reload the followed feed, or update collection and like states. Item clicks open detail or user
 * pages, hide a post, or toggle collection and like with an immediate UI change that is rolled
 * back on network error.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.interfaces.RecycleScrollListener;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.view.StaggeredDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiboListFragment extends BaseFragment {
    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.nodata)
    ImageView nodata;

    /**
     * Created once in setRefreshHeader with no initial data; later pages are added through
     * prepend, append and add_adview.
     */
    private WeiboFallAdapter mAdapter;

    /**
     * Set to 1 while a feed page request is in flight. It blocks another load_data call and also
     * blocks the collection and like toggles.
     */
    private int ajaxing = 0;

    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;

    private Bundle arguments;
    /**
     * Sent as the "type" request parameter; defaults to "new" and is overridden by the "type"
     * argument or by a positive tid.
     */
    private String type = "new";
    private int pagesize = 20;
    /**
     * Counts feed pages loaded successfully, so the next request asks for page offset + 1. It is 0
     * while showing or reloading the first page.
     */
    private int offset = 0;
    /**
     * Set to 1 once a page comes back shorter than per_page or empty; load_data and load-more then
     * do nothing until a refresh or search resets it.
     */
    private int nopost = 0;
    /**
     * 1 means the first page is loaded through the refresh header; 0 would show a progress dialog
     * instead (see ajaxstart).
     */
    private int refresh = 1;
    private int is_collection = 0;
    private int is_follow = 0;
    private int tid = 0;
    private String keyword = "";
    /**
     * Holds each ad view that rendered successfully. A non-empty list stops further ad requests on
     * tab selection.
     */
    private List<View> adviews = new ArrayList<View>();
    /**
     * Bound to the main looper so the delayed ad load runs on the UI thread; onDestroy clears its
     * pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the time an ad load is scheduled until it fails; stops a second ad request.
     */
    private boolean adLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        arguments = getArguments();
        // type is read before tid, so a positive tid always forces "classlist" even when a "type"
        // argument was also given.
        if(arguments != null) {
            if(arguments.containsKey("type")) {
                type = arguments.getString("type");
            }
            if(arguments.containsKey("tid")) {
                tid = arguments.getInt("tid");
                if(tid > 0) {
                    type = "classlist";
                }
            }
            if(arguments.containsKey("key")) {
                keyword = arguments.getString("key");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, cancels every OkGo request tagged with this fragment, and
        // drops a pending delayed ad load, so no callback touches views after destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread because every branch touches views or the adapter. Several branches
     * can match only by distinct event_type strings, so at most one acts per message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        String event_type = message.getString("event_type");
        if(event_type.equals("search")) {
            keyword = message.getString("key");
            // Only the keyword and paging are reset here; autoRefresh fires the refresh listener,
            // which resets offset, nopost and refresh again and calls load_data.
            nopost = 0;
            offset = 0;
            refreshLayout.autoRefresh();
        }
        if(event_type.equals("follow_update") || event_type.equals("user_follow_update")) {
            // Only a followed-users feed reloads. It calls load_data directly, so the first page
            // is fetched without the pull-down header animation.
            if(type.equals("my_follow")) {
                nopost = 0;
                offset = 0;
                load_data();
            }
        }
        if(event_type.equals("collection_update")) {
            // The card is found by its "collection" + id tag, so only a card currently attached to
            // the RecyclerView is updated; an off-screen card keeps its old state.
            LinearLayout collectiondiv = (LinearLayout)mRecyclerView.findViewWithTag("collection"+message.getInteger("id"));
            if(collectiondiv != null) {
                collectiondiv.setTag(R.id.status,message.getInteger("status"));
                // The adapter position comes from the R.id.pos tag stored on the same view, not
                // from the event.
                int pos = (int)collectiondiv.getTag(R.id.pos);
                Log.d("PutObject",pos+"");
                mAdapter.collection_change(message.getInteger("status"),pos);
            }
        }
        if(event_type.equals("fave_update")) {
            // Same pattern as the collection branch, for the like state, using the "fave" + id
            // tag.
            LinearLayout favediv = (LinearLayout)mRecyclerView.findViewWithTag("fave"+message.getInteger("id"));
            if(favediv != null) {
                favediv.setTag(R.id.status,message.getInteger("status"));
                int pos = (int)favediv.getTag(R.id.pos);
                Log.d("PutObject",pos+"");
                mAdapter.fave_change(message.getInteger("status"),pos);
            }
        }
        if(event_type.equals("loadExpressAd")) {

        }
        if(event_type.equals("weiboonTabSelected")) {
            // Ads are loaded once per fragment; any rendered ad view in adviews, or an ad load
            // already scheduled, stops a new request on tab selection.
            if(adviews.size() == 0 && !adLoading) {
                adLoading = true;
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
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        // Views must be bound before setRefreshHeader, which configures refreshLayout and
        // mRecyclerView. autoRefresh then triggers the refresh listener and the first load_data.
        ButterKnife.bind(this, view);
        setRefreshHeader();
        refreshLayout.autoRefresh();
        return view;
    }
    private void load_data() {
        // A call while a request is running or after the last page is ignored, so repeated scroll
        // or refresh triggers do not send overlapping or empty requests.
        if (ajaxing == 1 || nopost == 1){
            return;
        }
        JSONObject user_info = AppUtils.get_user_info();
        // Builds a client with 2-second read, write and connect timeouts for this request only; a
        // slow server ends in onError and errorstop.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        ajaxstart();
        // Pages are 1-based. For example, after two successful loads offset is 2, so this request
        // asks for page 3.
        int page = offset +1;
        HttpParams params = new HttpParams();
        params.put("page", page);
        params.put("type", type);
        params.put("tid", tid);
        // Posts the user hid through "not interested" are sent as a comma-separated unlike list,
        // except on the user-content endpoint, which lists one user's own posts unfiltered.
        if(!arguments.getString("api").equals("users/user_content")){
            JSONArray weibo_unlike = AppUtils.get_prefs_array("weibo_unlike");
            if(weibo_unlike.size() > 0) {
                params.put("unlike", TextUtils.join(",", weibo_unlike));
            }
        }
        if(!keyword.equals("")) {
            params.put("keyword", keyword);
        }
        if(arguments.containsKey("user_id")) {
            params.put("user_id", arguments.getInt("user_id"));
        }
        // The endpoint path comes from the "api" argument, and the tag ties the request to this
        // fragment so onDestroy can cancel it.
        OkGo.<JSONObject>get("https://api.example/api/"+arguments.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token",user_info.getString("Token"))
                .params(params)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject result = response.body();
                        JSONObject res_data = new JSONObject();
                        JSONArray results = new JSONArray();
                        // The list is read from data.data; a missing level leaves results as an
                        // empty array and goes to nodatastop.
                        if(result.containsKey("data")){
                            res_data = result.getJSONObject("data");
                            if(res_data.containsKey("data")) {
                                results = res_data.getJSONArray("data");
                            }
                        }
                        if(results.size() > 0) {
                            System.out.println(results.size());
                            // The page size follows the server's per_page. For example, per_page
                            // 20 with 13 results marks this as the last page.
                            pagesize = res_data.getInteger("per_page");
                            if(results.size() < pagesize) {
                                nopost = 1;
                            }
                            // offset is still the pre-increment count here. 0 means the first page
                            // replaces the top of the list; anything higher appends.
                            if (offset > 0) {
                                onLoadMore(results);
                            } else {
                                if (results.size() > 0) {
                                    onRefreshData(results);
                                }
                            }
                            // ajaxstop runs after the data is handed to the adapter, because it
                            // increments offset and decides between finishing load-more normally
                            // and finishing with no more data.
                            ajaxstop();
                        }else {
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A failed request leaves offset unchanged, so the next load-more asks for
                        // the same page again.
                        errorstop();
                    }
                });
    }
    private void enable_scorll() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
    }
    private void disable_scorll(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            /**
             * Disable scroll
             */
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    private void setRefreshHeader() {
        // A pull-down refresh resets paging and re-enables the footer that an earlier last page or
        // empty result had disabled.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
                // Load-more does nothing after the last page. The footer was already put into its
                // no-more-data state by ajaxstop or nodatastop.
                if(nopost == 0) {
                    load_data();
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        // Two vertical spans. GAP_HANDLING_NONE stops the manager from moving items between
        // columns on its own, which would make cards jump.
        final StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止item重排
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(getContext(),10f,2));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The array holds one entry per span. When scrolling stops with item 1 as the
                // first fully visible item in either column, span assignments are recomputed so
                // the columns line up again near the top.
                int[] lastPositions = new int[2];
                lastPositions = layoutManager.findFirstCompletelyVisibleItemPositions(lastPositions);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (lastPositions[0]==1 || lastPositions[1]==1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        if(arguments.containsKey("api")) {
            // Only on the user-content endpoint is the downward scroll distance posted as a
            // "scrollDown" event, for whatever screen hosts this list.
            if (arguments.getString("api").equals("users/user_content")) {
                RecycleScrollListener scrollListener = new RecycleScrollListener();
                // 滑动状态改变监听
                scrollListener.setOnScrollDirectionListener(new RecycleScrollListener.OnScrollDirectionListener() {
                    @Override
                    public void scrollUp(int height) {
                        Log.d("onScrollChanged 向上滑", height+"");

                    }

                    @Override
                    public void scrollDown(int height) {
                        Log.d("onScrollChanged 向下滑", height+"");
                        JSONObject messgae = new JSONObject();
                        messgae.put("event_type", "scrollDown");
                        messgae.put("px", height);
                        EventBus.getDefault().post(new MessageEvent(messgae));
                    }
                });
                mRecyclerView.addOnScrollListener(scrollListener);
            }
        }
        mAdapter = new WeiboFallAdapter(getActivity(),getContext(),null);
        mAdapter.setOnItemClickListener(new WeiboFallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos,JSONObject post) {
                console_debug(post);
                // Clicks are routed by the id of the clicked child view. Title, images, comment
                // area and image all open the post; name and logo open the author.
                switch (view.getId()) {
                    case R.id.delicon:
                        showUnlikeBottomSheet(pos,post);
                        break;
                    case R.id.post_title:
                    case R.id.post_images:
                    case R.id.commentdiv:
                    case R.id.img:
                        toPost(post);
                        break;
                    case R.id.name:
                    case R.id.logo:
                        toUser(post);
                        break;
                    case R.id.collectiondiv:
                        docollection(pos,post);
                        break;
                    case R.id.favediv:
                        dofaved(pos,post);
                        break;
                    default:

                        break;
                }
            }
        } );
        mRecyclerView.setAdapter(mAdapter);
        // The initial ad load is delayed by 500 ms. adLoading is set first so a tab-selection
        // event during that delay does not schedule a second load.
        adLoading = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExpressAd();
            }
        }, 500);
    }
    private void loadExpressAd() {
        String index_ad_id;
        // The video feed endpoint uses its own ad slot; every other endpoint uses the feed slot.
        if(arguments.getString("api").equals("feeds/videos")){
            index_ad_id = "YOUR_VIDEO_AD_SLOT_ID";//穿山甲广告位
        } else {
            index_ad_id = "YOUR_FEED_AD_SLOT_ID";//穿山甲广告位
        }
        // Width example: on a 1080 px screen at density 3, the 30 dp margin is 90 px, leaving 990
        // px, which is then converted to 330 dp for the slot.
        int margin = QMUIDisplayHelper.dp2px(getContext(),30);
        int ScreenWidth = QMUIDisplayHelper.getScreenWidth(getContext())-margin;
        float ImgHeight =  (float)Math.floor(ScreenWidth/1.78f);
        ScreenWidth = QMUIDisplayHelper.px2dp(getContext(),ScreenWidth);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(index_ad_id) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(ScreenWidth,0) //期望模板广告view的size,单位dp
                .build();

//加载广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("openseterror", "onError——————code:"+code+"----message:"+message);
                // Clearing the flag only on failure lets a later tab selection try again; after a
                // successful load, the ad views in adviews block further requests.
                adLoading = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                Log.d("openseterror", "onFeedAdLoad");
                // Each returned ad gets its listener before render(), so the render-success
                // callback is in place when rendering finishes.
                for(int i = 0;i<ad.size();i++){
                    bindAdListener(ad.get(i),i);
                    ad.get(i).render();
                }
            }
        });
    }
    private void bindAdListener(TTNativeExpressAd ad,int pos) {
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
                //返回view的宽高 单位对应上个方法传入的尺寸的单位
                //dp
                Log.e("ExpressView","render suc:");
                // Only a non-null rendered view is added, both to the adapter and to adviews,
                // which gates later ad loads.
                if(view != null){
                    Log.e("ExpressView","view not null:");
                    mAdapter.add_adview(view);
                    adviews.add(view);
                }

            }
        });

    }
    private void showUnlikeBottomSheet(final int pos,final JSONObject post) {
        new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                .setGravityCenter(true).setSkinManager(QMUISkinManager.defaultInstance(getContext())).setTitle("").setAddCancelBtn(false).setAllowDrag(true)
                .setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // Option 0 stores the post id under "weibo_unlike", which load_data sends
                        // as the unlike filter on later requests, and removes the card at once.
                        // Option 1 opens the bundled report page.
                        if(position == 0){
                            AppUtils.unlike_post(post.getInteger("id"),"weibo_unlike");
                            mAdapter.delete(pos);
                        }
                        if(position == 1){
                            Intent intent = new Intent(getActivity(), WebPageModule.class);
                            intent.putExtra("startUrl","file:///android_asset/widget/report.html");
                            startActivity(intent);
                        }
                    }
                })
                .setCheckedIndex(40)
                .addItem("不感兴趣！")
                .addItem("举报内容")
                .build()
                .show();
    }
    private void docollection(final int pos,final JSONObject post){
        // The card is looked up by tag before any check, because its R.id.status tag is the
        // current collection state being toggled.
        final LinearLayout collectiondiv = (LinearLayout)mRecyclerView.findViewWithTag("collection"+post.getInteger("id"));
        JSONObject user_info = AppUtils.get_user_info();
        // Without a login token, the user is sent to login and no state changes.
        if(user_info.getString("Token").isEmpty()){
            toLogin();
            return;
        }
        // Toggling is refused while a feed page is loading, since a reload may rebind the cards
        // and their tags.
        if(ajaxing == 1){
            return;
        }
        // This local type is the new collection status: a status above 0 becomes 0, and 0 becomes
        // 1.
        int type = 1;
        final int oldStatus = (int)collectiondiv.getTag(R.id.status);
        if(oldStatus > 0){
            type = 0;
        }
        // The tag and adapter are updated before the request, so the UI changes immediately.
        // onError restores both from oldStatus.
        collectiondiv.setTag(R.id.status,type);
        mAdapter.collection_change(type,pos);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://api.example/api/feeds/Collection")
                .tag(this)
                .client(builder.build())
                .headers("token",user_info.getString("Token"))
                .params("fid",post.getInteger("id"))
                .params("type",3)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject result = response.body();
                        // A reply with a code other than 200 only shows the server's msg as a
                        // toast; the new state on screen is kept.
                        if(result.getIntValue("code") != 200){
                            Toast.makeText(getContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        collectiondiv.setTag(R.id.status,oldStatus);
                        // The adapter receives the old state normalised to 1 or 0, matching the
                        // two values the toggle itself sets.
                        mAdapter.collection_change(oldStatus > 0 ? 1 : 0,pos);
                    }
                });
    }
    /**
     * Same optimistic toggle as docollection, for the like state held on the "fave" + id view,
     * sent to the like endpoint.
     */
    private void dofaved(final int pos,final JSONObject post){
        final LinearLayout favediv = (LinearLayout)mRecyclerView.findViewWithTag("fave"+post.getInteger("id"));
        JSONObject user_info = AppUtils.get_user_info();
        if(user_info.getString("Token").isEmpty()){
            toLogin();
            return;
        }
        if(ajaxing == 1){
            return;
        }
        int type = 1;
        final int oldStatus = (int)favediv.getTag(R.id.status);
        if(oldStatus > 0){
            type = 0;
        }
        favediv.setTag(R.id.status,type);
        mAdapter.fave_change(type,pos);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://api.example/api/feeds/Fabulous")
                .tag(this)
                .client(builder.build())
                .headers("token",user_info.getString("Token"))
                .params("fid",post.getInteger("id"))
                .params("type",3)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject result = response.body();
                        if(result.getIntValue("code") != 200){
                            Toast.makeText(getContext(),result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        favediv.setTag(R.id.status,oldStatus);
                        mAdapter.fave_change(oldStatus > 0 ? 1 : 0,pos);
                    }
                });
    }
    private void toUser(JSONObject post) {
        Bundle bundle = new Bundle();
        // The user page gets the author's uid and username from the post object.
        bundle.putInt("user_id",post.getInteger("uid"));
        bundle.putString("user_name",post.getString("username"));
        UserCenterFragment frag = new UserCenterFragment();
        frag.setArguments(bundle);
        startFragment(frag);
    }
    private void toPost(JSONObject post) {
        Bundle bundle = new Bundle();
        // The whole post is passed as a JSON string together with its id, so the detail page has
        // the post data from the start.
        bundle.putString("post",post.toString());
        bundle.putInt("post_id",post.getInteger("id"));
        WeiboDetialFragment frag = new WeiboDetialFragment();
        frag.setArguments(bundle);
        startFragment(frag);
    }
    private void showProgress() {//设置显示加载中
        // The dialog is created fresh on every call and kept in tipDialog so hideProgress can
        // dismiss the same instance.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }
    private void hideProgress() {
        tipDialog.dismiss();
    }
    private void ajaxstart() {//数据开始加载
        ajaxing = 1;
        // The progress dialog appears only for a first-page load not started by the refresh
        // header; refresh loads rely on the header animation.
        if(offset == 0 && refresh == 0){
            showProgress();
        }
    }
    private void errorstop() {
        ajaxing = 0;
        // A failed first page replaces the list with the no-data image and disables load-more. A
        // failed later page only closes the footer.
        if(offset == 0){
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1) {
                // The 500 ms delay keeps the header visible briefly before it closes.
                refreshLayout.finishRefresh(500);
            }
        }
        else {
            refreshLayout.finishLoadMore(500);
        }
    }
    private void nodatastop() {
        ajaxing = 0;
        if(offset == 0){
            // An empty first page marks the feed as finished so load-more stays idle until the
            // next refresh.
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if(refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        }
        else {
            // An empty later page closes the footer in its no-more-data state. offset is not
            // advanced, since no page was added.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
    private void ajaxstop() {//数据加载完毕
        ajaxing = 0;
        if(offset == 0){
            // A successful first page shows the list again, in case an earlier empty or failed
            // load had hidden it behind the no-data image.
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            // A short first page disables load-more right away, so no empty second request is
            // made.
            if(nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        }
        else {
            if(nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // offset advances only here, after a successful non-empty page, so it always equals the
        // number of pages received.
        offset++;
    }
    private void onRefreshData(JSONArray posts) {
        // New first-page posts go to the top of the list, and the view scrolls back to them.
        mAdapter.prepend(posts);
        mRecyclerView.scrollToPosition(0);
    }
    private void onLoadMore(JSONArray posts) {
        // Later pages are added after the items already shown.
        mAdapter.append(posts);
    }

}
