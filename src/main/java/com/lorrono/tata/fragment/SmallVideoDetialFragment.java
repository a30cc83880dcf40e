/*
 * Shows a full-screen, vertically paged feed of short videos, one post per page. It starts from a
 * JSON array of posts and a start index passed in the arguments, and pulls further pages from a
 * server path also given there. setRefreshHeader, run from onCreateView, builds the adapter and
 * the pager callback, fills the first posts and starts playback. load_data then appends pages,
 * gated by the shared flags ajaxing and nopost. EventBus messages handled on the main thread keep
 * the like, collect and follow state, search and the comment panel in step. Like, collect and
 * follow taps update the view at once and send a GET request.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.adapter.SmallVideoAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.view.SampleCoverVideo;
import com.lorrono.tata.view.IconView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmallVideoDetialFragment extends BaseFragment {
    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;

    /**
     * 1 while a request is in flight. ajaxstart and doallfaved set it, and every completion path
     * clears it. load_data, doallfaved, docollection and dofaved all return early while it is 1,
     * so only one of these calls runs at a time.
     */
    private int ajaxing = 0;
    private String type = "new";
    private int pagesize = 20;
    /**
     * Number of pages already loaded. The next request asks for page offset + 1. A caller can pass
     * "offset" to resume after pages it has already shown. ajaxstop adds one after each successful
     * page, and a search resets it to 0.
     */
    private int offset = 0;
    /**
     * Becomes 1 once the server returns fewer rows than per_page, or the first page comes back
     * empty. load_data and both load-more triggers then do nothing until a search or follow update
     * resets it.
     */
    private int nopost = 0;
    /**
     * Chooses between the tip dialog (0) and the pull-refresh finish (1) when the first page
     * starts and stops. It stays 1 in this class, so ajaxstart never shows the dialog here.
     */
    private int refresh = 1;
    private int is_collection = 0;
    private int is_follow = 0;
    private String keyword = "";
    private int list_index = 2;
    private int tab_index = 0;
    /**
     * Index of the page whose player was last started. onPageSelected compares the new page
     * against it to decide between starting a new video and resuming.
     */
    private int playing_index = 0;
    /**
     * Stays 0 until the first playback has been started. Before that, page changes only start a
     * video when they reach the start index from the arguments.
     */
    private int runplay = 0;
    SmallVideoAdapter mAdapter;
    /**
     * 1 when the current load came from swiping near the end of the list rather than from the
     * footer. ajaxstop then skips finishLoadMore, because no footer animation is running.
     */
    private int slient_more = 0;
    /**
     * 1 from the moment a reward ad is requested until it fails or is closed.
     */
    private int ad_loading = 0;

    /**
     * Tag handed to the adapter, with the "pos" argument appended in onCreate. For example, pos 5
     * gives "smallvideolist5".
     */
    private String mytag = "smallvideolist";
    /**
     * 0 until initPagers has built the comment pager. After that, toPost reuses the pager by
     * sending an event instead of rebuilding it.
     */
    private int init_commentpage = 0;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    @BindView(R.id.recyclerView)
    ViewPager2 mRecyclerView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.closeicon)
    IconView closeicon;
    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    /**
     * Kept for the fragment's whole life. It is read again in load_data, onDestroy and the pager
     * callback for "api", "pos", "posts", "user_id", "video_type" and "fromsmall".
     */
    private Bundle arguments;
    @BindView(R.id.nodata)
    ImageView nodata;

    private TTRewardVideoAd mttRewardVideoAd;


    private static final String TAG = "reward video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy. Between the two,
        // onMessageEvent receives events, including those this fragment posts itself from
        // doallfaved.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("key")) {
                this.keyword = arguments.getString("key");
            }
            if (arguments.containsKey("pos")) {
                this.mytag = this.mytag + arguments.getInt("pos");
            }
            if (arguments.containsKey("offset")) {
                this.offset = arguments.getInt("offset");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.d("fromsmall onDestroy", "fromsmall");
        // When opened with "fromsmall", the shared GSYVideoManager players are left running on
        // destroy. Otherwise every video is released.
        if (!arguments.containsKey("fromsmall")) {
            Log.d("fromsmall onDestroy", "releaseAllVideos");
            GSYVideoManager.releaseAllVideos();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Each event_type is checked in its own if. A message sets off only the branch whose name
        // it carries, and the return under onBackPressed simply ends the method.
        JSONObject message = event.message;
        String event_type = message.getString("event_type");
        // A search resets paging and reloads with offset 0. load_data then routes the rows through
        // onRefreshData, which prepends them.
        if (event_type.equals("search")) {
            this.keyword = message.getString("key");
            this.nopost = 0;
            this.offset = 0;
            this.load_data();
        }
        if ((event_type.equals("follow_update") || event_type.equals("user_follow_update")) && this.type.equals("my_follow")) {
            this.nopost = 0;
            this.offset = 0;
            this.load_data();
        }
        if (event_type.equals("collection_update")) {
            // Only the post whose collect view is currently in the pager is updated. The view's
            // R.id.pos tag supplies the adapter position. If no view carries the tag "collection"
            // + id, the event is ignored.
            Integer collection_id = message.getInteger("id");
            LinearLayout collectiondiv = (LinearLayout) mRecyclerView.findViewWithTag("collection" + collection_id);
            if (collectiondiv != null) {
                collectiondiv.setTag(R.id.status, message.getInteger("status"));
                int pos = (int) collectiondiv.getTag(R.id.pos);
                Log.d("PutObject", pos + "");
                mAdapter.collection_change(message.getInteger("status"), pos);
            }
        }
        if (event_type.equals("fave_update")) {
            Integer collection_id = message.getInteger("id");
            LinearLayout collectiondiv = (LinearLayout) mRecyclerView.findViewWithTag("fave" + collection_id);
            if (collectiondiv != null) {
                collectiondiv.setTag(R.id.status, message.getInteger("status"));
                int pos = (int) collectiondiv.getTag(R.id.pos);
                Log.d("PutObject", pos + "");
                mAdapter.fave_change(message.getInteger("status"), pos);
            }
        }
        if (event_type.equals("close_comment")) {
            mContentViewPager.setVisibility(View.GONE);
        }
        if (event_type.equals("onBackPressed")) {
            // If a player is in full-window mode, this leaves it. Otherwise nothing happens and
            // the back press is not consumed here.
            if (GSYVideoManager.backFromWindowFull(getContext())) {
                return;
            }
        }
        if (event_type.equals("onPause")) {
            GSYVideoManager.onPause();
        }
        if (event_type.equals("onResume")) {
            GSYVideoManager.onResume(false);

        }
    }


    @Override
    protected View onCreateView() {

        // Views are bound before setRefreshHeader runs, because it uses refreshLayout,
        // mRecyclerView and the other bound fields.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideodetial_fragment, null);
        ButterKnife.bind(this, root);


        // The close icon gets top padding equal to the status bar height. Since translucentFull
        // returns true, the layout draws under the status bar, and the padding keeps the icon
        // below it.
        int bar_heigth = QMUIDisplayHelper.getStatusBarHeight(getActivity());

        ((IconView) closeicon).setPadding(0, bar_heigth, 0, 0);

        closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        setRefreshHeader();


        return root;
    }

    @Override
    protected boolean translucentFull() {
        return true;
    }


    private void load_data() {

        // A call made while another request is in flight, or after the last page, is dropped, not
        // queued.
        if (ajaxing == 1 || nopost == 1) {
            return;
        }

        JSONObject userInfo = AppUtils.get_user_info();
        // Each request gets a new client with 2-second read, write and connect timeouts. A slow
        // server therefore lands in onError, which calls errorstop.
        builder = new OkHttpClient.Builder();
        //设置超时
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ajaxstart();
        // Pages on the server start at 1 and offset counts loaded pages. With offset 0 the request
        // asks for page 1, and after ajaxstop it asks for page 2.
        int page = offset + 1;
        HttpParams params = new HttpParams();
        params.put("page", page);
        params.put("type", type);
        // Posts the user marked as not interesting are sent as a comma-joined id list, except for
        // a user's own content list. showUnlikeBottomSheet fills that list through
        // AppUtils.unlike_post.
        if (!arguments.getString("api").equals("users/user_content")) {
            JSONArray unlike_array = AppUtils.get_prefs_array("weibo_unlike");
            if (unlike_array.size() > 0) {
                params.put("unlike", TextUtils.join(",", unlike_array));
            }
        }
        if (keyword.equals("") == false) {
            params.put("keyword", keyword);
        }
        if (arguments.containsKey("user_id")) {
            params.put("user_id", arguments.getInt("user_id"));
        }
        if (arguments.containsKey("video_type") && arguments.getInt("video_type") > 0) {
            params.put("video_type", arguments.getInt("video_type"));
        }
        OkGo.<JSONObject>get("https://api.app.example/api/" + arguments.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userInfo.getString("Token"))
                .params(params)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        SmallVideoDetialFragment.this.console_debug(response.body());

                        // The expected body is {"data": {"data": [...rows], "per_page": n}}. A
                        // missing or null outer data, or no inner array, leaves rows empty and
                        // leads to nodatastop.
                        JSONObject resultObj = response.body();
                        JSONObject dataobj = new JSONObject();
                        JSONArray rows = new JSONArray();
                        if (resultObj.containsKey("data") && resultObj.get("data") != null) {
                            dataobj = resultObj.getJSONObject("data");
                            if (dataobj.containsKey("data")) {
                                rows = dataobj.getJSONArray("data");
                            }
                        }

                        if (rows.size() > 0) {
                            System.out.println(rows.size());
                            // The server's per_page decides the last page. For example, with
                            // per_page 20, a reply of 12 rows sets nopost to 1 and stops further
                            // loads.
                            pagesize = dataobj.getInteger("per_page");
                            if (rows.size() < pagesize) {
                                nopost = 1;
                            }

                            // Ad rows are mixed in after the row count has been checked, so they
                            // never affect the last-page test.
                            rows = AppUtils.add_ad_row(page, rows, arguments.getString("api"));

                            // Later pages are appended and start a new batch of draw ads. A
                            // first-page load (offset 0) is prepended to the list instead.
                            if (offset > 0) {
                                onLoadMore(rows);
                                loadExpressAd();
                            } else {
                                if (rows.size() > 0) {
                                    onRefreshData(rows);
                                }
                            }

                            // Runs after the rows are in the adapter. ajaxstop also advances
                            // offset, so the next call asks for the next page.
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        errorstop();
                    }

                });
    }


    private void setRefreshHeader() {
        // Loading more from the footer happens only on an explicit drag. Automatic loading is
        // handled by the pager callback, which sets slient_more.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (nopost == 0) {
                    slient_more = 0;
                    load_data();
                }
            }
        });

        // The adapter starts empty. The posts from the arguments are added at the end of this
        // method, after the click handler and the page callback are in place.
        mAdapter = new SmallVideoAdapter(getContext(), new JSONArray(), this.mytag);
        mRecyclerView.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        mAdapter.setOnItemClickListener(new SmallVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject post) {
                console_debug(post);
                // Dispatch is by the clicked view's id. Title, images, comment area and image open
                // the comment panel, logo and name open the user page, and the other ids trigger
                // follow, reward ad, collect or like.
                switch (view.getId()) {
                    case R.id.post_title:
                        toPost(post);
                        break;
                    case R.id.post_images:
                        toPost(post);
                        break;

                    case R.id.btn_follow:
                        dofollow(position, post);
                        break;
                    case R.id.shang:
                        loadReward();
                        break;
                    case R.id.logo:
                        toUser(post);
                        break;
                    case R.id.name:
                        toUser(post);
                        break;
                    case R.id.commentdiv:
                        toPost(post);
                        break;
                    case R.id.collectiondiv:
                        docollection(position, post);
                        break;
                    case R.id.favediv:
                        dofaved(position, post);
                        break;
                    case R.id.img:
                        toPost(post);
                        break;

                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Number of pages from the current one to the end of the list. For example, with
                // 20 items and position 18 it is 2, which is below 3, so the next page loads
                // silently.
                int pagersize = mAdapter.getListSzie() - position;
                // 距离列表末尾不足 3 页时静默加载下一页
                if (pagersize < 3 && nopost == 0) {
                    slient_more = 1;
                    load_data();
                }

                int playPosition = GSYVideoManager.instance().getPlayPosition();
                Log.e("terry", "position = " + position + " playPosition = " + playPosition);

                Log.e("terry", "position = " + position + " playPosition = " + playPosition + " getPlayTag = " + GSYVideoManager.instance().getPlayTag());
                // After the first playback, selecting a different page starts that page's player.
                // Reselecting the page that was already playing only resumes it.
                if (runplay == 1) {
                    if (playing_index != position) {
                        playPosition(position);
                    } else {
                        GSYVideoManager.onResume(false);
                    }

                } else {
                    // Before the first playback, only the start page from the arguments starts a
                    // video. The start is posted to the pager so it runs after layout, once the
                    // page's player view can be found by tag.
                    if (arguments.getInt("pos") != 0 && arguments.getInt("pos") == position) {
                        Log.e("terry runplay", "position = " + position + " playPosition = " + arguments.getInt("pos"));
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                playPosition(position);
                                runplay = 1;
                            }
                        });
                    }
                }
            }
        });

        // The initial posts come from the "posts" argument as a JSON string. They go in through
        // onRefreshData, the same route as a first-page load.
        JSONArray all = JSON.parseArray(arguments.getString("posts"));
        onRefreshData(all);
        System.out.println(all);
        loadExpressAd();
        // A start index of 0 plays the first page once the pager is laid out. Any other index
        // jumps there without animation, and onPageSelected starts the video when it reaches that
        // index.
        if (arguments.getInt("pos") == 0) {
            mRecyclerView.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       playPosition(playing_index);
                                       runplay = 1;
                                   }
                               }
            );
        } else {
            mRecyclerView.setCurrentItem(arguments.getInt("pos"), false);
        }

    }

    private void loadReward() {
        // Video playback is paused before the ad request. It resumes only in onAdClose. A load
        // error just hides the dialog and clears ad_loading.
        GSYVideoManager.onPause();
        showProgress();
        ad_loading = 1;
        AdSlot adSlot = new AdSlot.Builder()
                //设置广告位id
                .setCodeId("YOUR_REWARD_CODE_ID")
                //设置激励视频背后的奖励名称
                .setRewardName("金币")
                //设置奖励数量
                .setRewardAmount(3)
                //setUserID用于标识上传奖励的用户身份
                .setUserID("tag123")
                //setMediaExtra，附加参数
                .setMediaExtra("media_extra")
                //广告方向：纵向
                .setOrientation(TTAdConstant.VERTICAL)
                //使用AdLoadType.LOAD类型加载
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
//调用loadRewardVideoAd方法加载广告
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "Callback --> onError: " + i + ", " + s);
                ad_loading = 0;
                hideProgress();
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The cached callback shows the ad as soon as it is ready. Progress is hidden and
                // the interaction listeners are attached in onRewardVideoAdLoad.
                ad.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoAdLoad");
                hideProgress();
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                        ad_loading = 0;
                        GSYVideoManager.onResume();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(TAG, "Callback --> " + logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardPlayAgain show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardPlayAgain bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardPlayAgain close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardPlayAgain complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardPlayAgain error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String logString = "rewardPlayAgain verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(TAG, "Callback --> " + logString);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardPlayAgain has onSkippedVideo");
                    }
                });
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, and the field is set only once the player
     * view is found and started.
     */
    private void playPosition(int playing_index) {
        Log.e("terry", "position = " + playing_index + " playPosition = " );
        JSONArray alldata = mAdapter.getAlData();
        // A row with a non-null is_ad is an ad page. The current video is paused and nothing new
        // starts.
        if (alldata.size() > 0) {
            JSONObject curitem = alldata.getJSONObject(playing_index);
            // 广告页不播放视频
            if (curitem.get("is_ad") != null && curitem.containsKey("is_ad")) {
                GSYVideoManager.onPause();
                return;
            }
        }
        // Player views are tagged "player" + index. If that page has not been laid out yet, the
        // call does nothing and playing_index keeps its old value.
        SampleCoverVideo videoview = (SampleCoverVideo) mRecyclerView.findViewWithTag("player" + playing_index);
        if (videoview != null) {
            this.playing_index = playing_index;
            videoview.startPlayLogic();
        }
    }

    private void loadExpressAd() {

        int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        int screenHeight = QMUIDisplayHelper.getScreenHeight(getContext());

        // The screen width is turned into dp for the template width. The height is passed as 0.
        float w = (float) QMUIDisplayHelper.px2dp(getContext(), screenWidth);
        QMUIDisplayHelper.px2dp(getContext(), screenHeight);
// 创建TTAdNative对象,用于调用广告请求接口
        AdSlot adSlot = new AdSlot.Builder()
                //此处传入的代码位id不正确，会出现无法请求广告的情况
                .setCodeId("YOUR_DRAW_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                //draw模板的大小
                .setExpressViewAcceptedSize(w, 0)
                .build();
        TTAdNative ttadNative = TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext());
//调用loadExpressDrawFeedAd拉取广告
        ttadNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("loadDrawFeedAd", message + code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("loadDrawFeedAd", "success");
                for (int i = 0; i < ads.size(); i++) {
                    bindAdListener(ads.get(i), i);
                    ads.get(i).render();
                }
            }


        });

    }

    private void bindAdListener(TTNativeExpressAd ad, int currentposition) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            // Rendered ad views are handed to the adapter as they arrive. Render failures, shows
            // and clicks are ignored.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:");
                if (view != null) {
                    Log.e("ExpressView", "view not null:");
                    mAdapter.add_adview(view);
                }


            }
        });
    }

    private void showUnlikeBottomSheet(int pos, final JSONObject item) {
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
                        // The first sheet item records the post id in the "weibo_unlike" list that
                        // load_data sends as unlike. The second opens the bundled report page in a
                        // WebPageModule activity.
                        if (position == 0) {
                            AppUtils.unlike_post(item.getInteger("id"), "weibo_unlike");
                        }
                        if (position == 1) {
                            Intent webIntent = new Intent(getActivity(), WebPageModule.class);
                            webIntent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                            startActivity(webIntent);
                        }
                    }
                });
        builder.setCheckedIndex(40);
        builder.addItem("不感兴趣！");
        builder.addItem("举报内容");

        builder.build().show();
    }


    private void dofollow(int pos, JSONObject item) {
        // A user without a token is sent to login, and nothing changes.
        if (AppUtils.get_user_info().getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        JSONObject param = new JSONObject();
        param.put("type", 1);
        param.put("api", "users/follow");
        param.put("id", item.getJSONObject("users").getInteger("uid"));
        // The new state toggles the current one: a post with follow_count above 0 is unfollowed
        // (0), otherwise it is followed (1). The adapter updates every view of that author before
        // the request is sent.
        int state = item.getInteger("follow_count") > 0 ? 0 : 1;
        mAdapter.update_user_follow(state, param.getInteger("id"), mRecyclerView);
        doallfaved(param);
    }

    private void doallfaved(JSONObject param) {
        JSONObject userInfo = AppUtils.get_user_info();

        if (ajaxing == 1) {
            return;
        }
        // The local type shadows the field and holds the action type from param. dofollow passes 1
        // here.
        String type = (String) param.getString("type");


        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        //设置超时
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        console_debug(param);

        Log.e("getItemViewType", "mod:" + "https://api.app.example/api/" + param.getString("api"));
        OkGo.<JSONObject>get("https://api.app.example/api/" + param.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userInfo.getString("Token"))
                .params("fid", param.getInteger("id"))
                .params("id", param.getInteger("id"))
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;

                        SmallVideoDetialFragment.this.console_debug((response.body()));

                        JSONObject resultObj = response.body();
                        // Only code 200 counts as success. Each api then posts its matching event,
                        // and onMessageEvent of every registered listener, this one included,
                        // updates its views. Other codes show the server's msg as a toast.
                        if (resultObj.getIntValue("code") == 200) {
                            if (param.getString("api").equals("users/follow")) {
                                JSONObject message = new JSONObject();
                                message.put("event_type", "follow_update");
                                EventBus.getDefault().post(new MessageEvent(message));
                            }
                            if (param.getString("api").equals("video/Fabulous")) {
                                JSONObject message = new JSONObject();
                                message.put("event_type", "fave_update");
                                message.put("id", param.getInteger("id"));
                                message.put("status", param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(message));
                            }
                            if (param.getString("api").equals("video/Collection")) {
                                JSONObject message = new JSONObject();
                                message.put("event_type", "collection_update");
                                message.put("id", param.getInteger("id"));
                                message.put("status", param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(message));
                            }
                        } else {
                            Toast.makeText(getContext(), resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A failed request only clears ajaxing. The view change made by the caller
                        // stays in place.
                        super.onError(response);
                        ajaxing = 0;
                    }

                });
    }

    private void docollection(int pos, JSONObject item) {
        // The collect view is looked up before any check. The status toggle below needs that view
        // to exist and hold an Integer under R.id.status.
        LinearLayout collectiondiv = (LinearLayout) mRecyclerView.findViewWithTag("collection" + item.getInteger("id"));
        JSONObject userInfo = AppUtils.get_user_info();
        if (userInfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        if (ajaxing == 1) {
            return;
        }

        // Optimistic toggle: status 1 becomes 0 and 0 becomes 1. The tag and the view change
        // before the request, so the UI responds at once.
        int state = ((int) collectiondiv.getTag(R.id.status)) > 0 ? 0 : 1;
        collectiondiv.setTag(R.id.status, state);
        mAdapter.collection_change_view(state, pos, collectiondiv);

        this.builder = new OkHttpClient.Builder();
        //设置超时
        this.builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        OkGo.<JSONObject>get("https://api.app.example/api/feeds/Collection")
                .tag(this)
                .client(this.builder.build())
                .headers("token", userInfo.getString("Token"))
                .params("fid", item.getInteger("id"))
                .params("type", 7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject resultObj = response.body();

                        // On a non-200 reply the toggled state is kept and only a toast is shown.
                        if (resultObj.getIntValue("code") != 200) {
                            Toast.makeText(getContext(), resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                        // A network failure puts back the old state. For example, state 0 becomes
                        // 1 again, in both the tag and the view.
                        collectiondiv.setTag(R.id.status, 1 - state);
                        mAdapter.collection_change_view(1 - state, pos, collectiondiv);
                    }

                });
    }

    private void dofaved(int pos, JSONObject item) {
        // Mirrors docollection for likes, using the "fave" + id tag and the like endpoint with
        // type 7.
        LinearLayout collectiondiv = (LinearLayout) mRecyclerView.findViewWithTag("fave" + item.getInteger("id"));
        JSONObject userInfo = AppUtils.get_user_info();
        if (userInfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        if (ajaxing == 1) {
            return;
        }

        // Same optimistic toggle as docollection. onError below reverts it to 1 - state.
        int state = ((int) collectiondiv.getTag(R.id.status)) > 0 ? 0 : 1;
        collectiondiv.setTag(R.id.status, state);
        mAdapter.fave_change_view(state, pos, collectiondiv);

        Log.e("https", "mod = dofaved");

        builder = new OkHttpClient.Builder();
        //设置超时
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        OkGo.<JSONObject>get("https://api.app.example/api/feeds/Fabulous")
                .tag(this)
                .client(builder.build())
                .headers("token", userInfo.getString("Token"))
                .params("fid", item.getInteger("id"))
                .params("type", 7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject resultObj = response.body();
                        SmallVideoDetialFragment.this.console_debug(resultObj);
                        if (resultObj.getIntValue("code") != 200) {
                            Toast.makeText(getContext(), resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                        collectiondiv.setTag(R.id.status, 1 - state);
                        mAdapter.fave_change_view(1 - state, pos, collectiondiv);
                    }

                });
    }

    private void toUser(JSONObject item) {
        Bundle bundle = new Bundle();
        // The author page is opened from the post's uid and username. The smallvideo flag marks it
        // as opened from this screen.
        bundle.putInt("user_id", item.getInteger("uid"));
        bundle.putString("user_name", item.getString("username"));
        bundle.putInt("smallvideo", 1);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void toPost(JSONObject item) {
        // The first call builds the comment pager for this post. Later calls send a post_update
        // event with the post, so the existing comments fragment switches to it, then show the
        // panel again.
        if (init_commentpage == 0) {
            initPagers(item);
        } else {
            JSONObject message = new JSONObject();
            message.put("post_id", item.getInteger("id"));
            message.put("post", item.toString());
            message.put("event_type", "post_update");
            EventBus.getDefault().post(new MessageEvent(message));
            mContentViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the comments as a separate fragment, instead of the in-place pager used by toPost.
     */
    private void toPost1(JSONObject item) {
        Bundle bundle = new Bundle();
        bundle.putString("post", item.toString());
        bundle.putInt("post_id", item.getInteger("id"));
        SmallVideoCommentsFragment fragment = new SmallVideoCommentsFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void initPagers(final JSONObject post) {
        // The adapter always holds one comments page, built for the post captured here. Later
        // posts reach that page only through the post_update event sent by toPost.
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("post", post.toString());
                bundle.putInt("post_id", post.getInteger("id"));
                SVideoCommentsFragment fragment = new SVideoCommentsFragment();
                fragment.setArguments(bundle);
                return fragment;

            }

            @Override
            public int getCount() {
                return 1;
            }
        };

        // Swiping is off because there is one page. The close_comment event hides the panel and
        // toPost shows it again.
        this.mContentViewPager.setSwipeable(false);
        this.mContentViewPager.setAdapter(adapter);
        this.mContentViewPager.setCurrentItem(0, false);
        this.init_commentpage = 1;
        this.mContentViewPager.setVisibility(View.VISIBLE);
    }


    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Dismisses the dialog made by the most recent showProgress, so showProgress must have run
     * first.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        this.ajaxing = 1;
        // The dialog appears only for a first-page load with refresh set to 0. ajaxstop hides it
        // under the same condition.
        if (this.offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    private void errorstop() {
        this.ajaxing = 0;
        // A failure on the first page hides the pager and shows the no-data image. On a later
        // page, the footer is switched to its no-more-data state.
        if (this.offset == 0) {
            this.mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            this.refreshLayout.setNoMoreData(true);
            if (this.refresh == 1) {
                this.refreshLayout.finishRefresh(500);
            }
        } else {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop() {
        this.ajaxing = 0;
        // An empty first page also sets nopost, so no further load is tried until a search or
        // follow update resets it.
        if (this.offset == 0) {
            this.nopost = 1;
            this.mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            this.refreshLayout.setNoMoreData(true);
            if (this.refresh == 1) {
                this.refreshLayout.finishRefresh(500);
            }
        } else {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    private void ajaxstop() {
        this.ajaxing = 0;
        // A first-page success shows the pager, hides the no-data image and finishes the dialog or
        // pull-refresh. A later page finishes the footer, unless the load was silent.
        if (this.offset == 0) {
            this.mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if (this.refresh == 0) {
                hideProgress();
            } else {
                this.refreshLayout.finishRefresh(500);
            }

            if (this.nopost == 1) {
                this.refreshLayout.setNoMoreData(true);
            }
        } else {
            if (this.nopost == 1) {
                this.refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                if (this.slient_more == 0) {
                    this.refreshLayout.finishLoadMore(500);
                }
            }
        }
        // The count goes up only on success, so a failed or empty page is asked for again at the
        // same offset once the flags allow it.
        this.offset = this.offset + 1;
    }


    private void onRefreshData(final JSONArray newPosts) {
        // The adapter's prepend is used for the initial posts and every first-page load, and its
        // append for every later page.
        mAdapter.prepend(newPosts);
    }

    private void onLoadMore(final JSONArray newPosts) {

        mAdapter.append(newPosts);
    }


}
