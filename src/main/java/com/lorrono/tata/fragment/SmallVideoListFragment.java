/*
 * Shows a vertical, full-screen pager of short videos that are fetched page by page from the
 * endpoint named by the "api" argument, with pull-to-refresh, a load-more footer, and prefetching
 * as the user nears the last pages. onCreateView binds the views and calls setRefreshHeader, which
 * wires the refresh layout, adapter and pager. It then triggers an auto refresh, which runs
 * load_data. Each response passes through ajaxstart and then ajaxstop, nodatastop or errorstop,
 * and these share the flags ajaxing, offset, nopost, refresh and slient_more. Playback goes
 * through the global video manager, keyed by this instance's tag. EventBus messages from other
 * screens pause, resume, switch tabs, and sync like, collect and follow states; item clicks open
 * other screens, send toggle requests or request a reward ad.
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
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.adapter.SmallVideoAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.common.view.SampleCoverVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several instances can exist side by side; each one tells itself apart through its "index"
 * argument, which feeds mytag and the list_index comparisons.
 */
public class SmallVideoListFragment extends BaseFragment {

    /**
     * A ViewPager2 despite the name; it is set to vertical in setRefreshHeader, and its pages are
     * found by view tags such as "player"+position, "fave"+id and "collection"+id.
     */
    @BindView(R.id.recyclerView)
    ViewPager2 mRecyclerView;

    /**
     * Created in setRefreshHeader with an empty array and mytag; rows reach it only through
     * prepend and append.
     */
    SmallVideoAdapter mAdapter;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    /**
     * Replaced on each showProgress call, so hideProgress dismisses only the most recently created
     * dialog.
     */
    private QMUITipDialog tipDialog;
    /**
     * Read once in onCreate; load_data and several event branches call getString("api") or
     * getInt("index") on it without a null check, so the fragment expects arguments that carry at
     * least "api".
     */
    private Bundle arguments;
    /**
     * Set to 1 while any request is in flight. load_data, doallfaved, docollection and dofaved all
     * return early when it is 1, so list loading and like, collect and follow requests block one
     * another.
     */
    private int ajaxing = 0;
    /**
     * Sent as the "type" query parameter; onCreate replaces the default from the "type" argument,
     * and onMessageEvent compares it with "my_follow".
     */
    private String type = "new";
    /**
     * Overwritten by the server's per_page value; a page with fewer rows than this marks the list
     * as exhausted.
     */
    private int pagesize = 20;
    /**
     * Count of pages loaded so far; the request asks for page offset+1, and ajaxstop increments it
     * after each successful page. A value of 0 means the next response is treated as the first
     * page.
     */
    private int offset = 0;
    /**
     * When 1, load_data and both load-more paths do nothing until a refresh, search or follow
     * update resets it to 0.
     */
    private int nopost = 0;
    /**
     * When 0, a first-page load shows the tip dialog; when 1, it finishes the refresh header
     * instead.
     */
    private int refresh = 1;
    private int is_collection = 0;
    private int is_follow = 0;
    private String keyword = "";
    /**
     * Index of the inner tab currently selected, updated by onTabSelected; auto-play happens only
     * when this instance's "index" argument equals it.
     */
    private int list_index = 2;
    /**
     * 2 while the home tab holding this list is selected, 0 after it is unselected; the plain
     * "onResume" event resumes playback only when it is 2.
     */
    private int tab_index = 0;
    /**
     * Last page that playPosition actually started; tab re-selection and resume events restart
     * playback at this page.
     */
    private int playing_index = 0;
    /**
     * 1 when a load was triggered by a page change rather than by the footer, so ajaxstop skips
     * the footer's finishLoadMore animation.
     */
    private int slient_more = 0;
    /**
     * Rendered express ad views; onTabSelected requests ads only while this is empty.
     */
    private List<View> adviews = new ArrayList<>();
    /**
     * Main-looper handler used for the 500 ms delayed ad requests; onDestroy clears all of its
     * pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Rebuilt before every request with 2-second read, write and connect timeouts.
     */
    private OkHttpClient.Builder builder;
    private static final String TAG = "reward video";
    /**
     * Holds the most recently loaded reward ad so its interaction listeners can be attached.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * 1 from the start of a reward-ad request until that request fails or its ad is closed.
     */
    private int ad_loading = 0;

    /**
     * Gets the "index" argument appended in onCreate (index 1 gives "smallvideolist1"). The
     * adapter receives it, and the page-change callback compares it with the global player's play
     * tag.
     */
    private String mytag = "smallvideolist";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onMessageEvent receives events posted by every
        // screen, including this class's own follow, like and collection broadcasts.
        EventBus.getDefault().register(this);

        arguments = getArguments();

        if (arguments != null) {
            if (arguments.containsKey("type")) {
                type = arguments.getString("type");
            }
            if (arguments.containsKey("key")) {
                keyword = arguments.getString("key");
            }
            if (arguments.containsKey("index")) {
                mytag = mytag + arguments.getInt("index");
            }
        }
    }

    /**
     * Teardown order: drop the delayed ad requests, cancel the HTTP calls tagged with this
     * fragment so their callbacks never touch released views, stop receiving events, then release
     * every player held by the global video manager, not just this list's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * The local "type" shadows the field; it holds the event kind, while this.type is the list
     * type. Each branch is a separate if, and since the event kinds are distinct strings, one
     * event runs at most one branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onMessageEvent(MessageEvent event) {

        JSONObject jsonObject = event.message;
        String type = jsonObject.getString("event_type");
        // Resetting offset and nopost lets the next load start again from page 1; autoRefresh then
        // runs onRefresh, which loads with the new keyword.
        if (type.equals("search")) {
            keyword = jsonObject.getString("key");
            nopost = 0;
            offset = 0;
            refreshLayout.autoRefresh();
        }

        // Only lists of type "my_follow" reload; with offset reset to 0, the response goes through
        // the first-page path, which hands the rows to the adapter's prepend.
        if (type.equals("follow_update") || type.equals("user_follow_update")) {
            if (this.type.equals("my_follow")) {
                nopost = 0;
                offset = 0;
                load_data();
            }
        }

        // findViewWithTag searches only the pages the pager currently has attached, so a change to
        // an item that is not laid out updates nothing here. The found view stores the new status,
        // and its R.id.pos tag gives the adapter row to update.
        if (type.equals("collection_update")) {
            Integer fav_id = jsonObject.getInteger("id");
            LinearLayout collection = mRecyclerView.findViewWithTag("collection" + fav_id);
            if (collection != null) {
                collection.setTag(R.id.status, jsonObject.getInteger("status"));
                // The R.id.pos tag is expected to hold an Integer set by the adapter; the cast
                // unboxes it.
                int pos = (int)collection.getTag(R.id.pos);
                Log.d("PutObject", pos + "");
                mAdapter.collection_change(jsonObject.getInteger("status"), pos);
            }
        }
        // Same flow as collection_update, but for the like button tagged "fave"+id.
        if (type.equals("fave_update")) {
            Integer fav_id = jsonObject.getInteger("id");
            LinearLayout fave = mRecyclerView.findViewWithTag("fave" + fav_id);
            if (fave != null) {
                fave.setTag(R.id.status, jsonObject.getInteger("status"));
                int pos = (int)fave.getTag(R.id.pos);
                Log.d("PutObject", pos + "");
                mAdapter.fave_change(jsonObject.getInteger("status"), pos);
            }
        }

        if (type.equals("loadExpressAd")) {

        }

        // backFromWindowFull returns true when it leaves full-screen playback; the return ends
        // handling for this event.
        if (type.equals("onBackPressed")) {
            if (GSYVideoManager.backFromWindowFull(getContext())) {
                return;
            }
        }

        if (type.equals("onPause")) {
            GSYVideoManager.onPause();
        }

        // Only resumes when the home tab holding this list is selected (tab_index 2), so the video
        // stays paused while another home tab is showing.
        if (type.equals("onResume")) {
            if (tab_index == 2) {
                GSYVideoManager.onResume(false);
            }
        }

        // Resumes playback globally; then, if this instance is the selected inner tab, it also
        // restarts the last playing page.
        if (type.equals("onResume2")) {
            GSYVideoManager.onResume(false);
            int index = arguments.getInt("index");
            if (index == list_index) {
                GSYVideoManager.onResume(false);
                playPosition(playing_index);
            }
        }

        if (type.equals("onTabUnselected")) {
            int index = arguments.getInt("index");
            int tab = jsonObject.getIntValue("index");
            Log.e("onTabUnselected", "tab_index = " + tab);
        }

        // Pausing here and setting tab_index to 0 keeps a later "onResume" event from restarting
        // playback while this home tab is hidden.
        if (type.equals("onHomeTabUnselected")) {
            GSYVideoManager.onPause();
            tab_index = 0;
        }

        // For example, with an "index" argument of 2 and list_index 2, this instance restarts the
        // page at playing_index; other instances skip it.
        if (type.equals("onHomeTabSelected")) {
            tab_index = 2;
            int index = arguments.getInt("index");
            Log.e("onHomeTabSelected", "tab_index = " + tab_index);
            Log.e("onHomeTabSelected", "index = " + index);
            Log.e("onHomeTabSelected", "list_index = " + list_index);
            if (index == list_index) {
                playPosition(playing_index);
            }
        }

        // Every instance receives this event and copies the selected tab into list_index, so all
        // instances agree on which one is active; only the instance whose own index matches
        // resumes and replays. The first ad request for a tab is delayed 500 ms.
        if (type.equals("onTabSelected")) {
            int index = arguments.getInt("index");
            int tab = jsonObject.getIntValue("index");
            Log.e("onTabSelected", "tab_index = " + tab);
            Log.e("onTabSelected", "list_index = " + list_index);
            list_index = tab;
            if (index == tab) {
                GSYVideoManager.onResume(false);
                playPosition(playing_index);
            }

            if (adviews.size() == 0) {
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
        // ButterKnife must bind before setRefreshHeader, which uses refreshLayout and
        // mRecyclerView; autoRefresh then fires onRefresh, which issues the first load.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideolist_fragment, null);
        ButterKnife.bind(this, root);
        setRefreshHeader();
        refreshLayout.autoRefresh();
        return root;
    }

    /**
     * Fetches the next page. The query carries page, type, an optional exclusion list, keyword,
     * user_id and video_type. The response then decides between first-page insert, append,
     * empty-list handling or error handling.
     */
    private void load_data() {

        // Returns early while another request is running or after the last page; a caller that
        // hits either guard gets no callback at all.
        if (ajaxing == 1) return;
        if (nopost == 1) return;

        JSONObject user = AppUtils.get_user_info();

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ajaxstart();
        // Pages are 1-based: with offset 0 it requests page 1, and after two loaded pages it
        // requests page 3.
        int page = offset + 1;
        HttpParams params = new HttpParams(); // 参数
        params.put("page", page);
        params.put("type", type);
        // Except for the user content API, ids the user marked as not interested are sent as a
        // comma list; a stored [5, 9] is sent as "unlike=5,9".
        if (!arguments.getString("api").equals("users/user_content")) {
            JSONArray weibo_unlike = AppUtils.get_prefs_array("weibo_unlike");
            if (weibo_unlike.size() > 0) {
                params.put("unlike", TextUtils.join(",", weibo_unlike));
            }
        }
        if (!keyword.equals("")) {
            params.put("keyword", keyword);
        }
        if (arguments.containsKey("user_id")) {
            params.put("user_id", arguments.getInt("user_id"));
        }
        // A video_type of "0" is treated as no filter and is left out of the query.
        if (arguments.containsKey("video_type") && !arguments.getString("video_type").equals("0")) {
            params.put("video_type", arguments.getString("video_type"));
        }

        if (arguments.containsKey("type")) {
            params.put("type", arguments.getString("type"));
        }

        // tag(this) lets onDestroy cancel the call; the token header comes from the stored user
        // info.
        OkGo.<JSONObject>get("https://api.example/api/" + arguments.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params(params)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Expected shape is {"data": {"data": [rows], "per_page": n}}; if either
                        // level is missing, alData stays empty and the empty-list path runs.
                        console_debug(response.body());
                        JSONObject out = response.body();
                        JSONArray alData = new JSONArray();
                        JSONObject pageInfo = new JSONObject();
                        if (out.containsKey("data")) {
                            pageInfo = out.getJSONObject("data");
                            if (pageInfo.containsKey("data")) {
                                alData = pageInfo.getJSONArray("data");
                            }
                        }

                        if (alData.size() > 0) {

                            System.out.println(alData.size());

                            // For example, with per_page 20 and 12 rows returned, nopost becomes 1
                            // and no further page is requested.
                            pagesize = pageInfo.getInteger("per_page");

                            if (alData.size() < pagesize) {
                                nopost = 1;
                            }

                            // Ad rows are inserted only after the short-page check, so that check
                            // counts server rows alone.
                            alData = AppUtils.add_ad_row(page, alData, arguments.getString("api"));

                            // The test uses offset before ajaxstop increments it: later pages are
                            // appended and trigger another ad request after 500 ms.
                            if (offset > 0) {
                                onLoadMore(alData);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadExpressAd();
                                    }
                                }, 500);
                            } else {
                                if (alData.size() > 0) {
                                    onRefreshData(alData);
                                }

                                // This local shadows the field and is read from preferences
                                // instead. Auto-play needs this instance to be the selected inner
                                // tab and that stored value to be 2. post() defers the call until
                                // the pager has laid out the new pages, so playPosition can find
                                // the player view by tag.
                                int tab_index = PreferenceUtils.getInt("tab_index", 0);
                                int index = arguments.getInt("index");
                                if (index == list_index && tab_index == 2) {
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            playPosition(playing_index);
                                        }
                                    });
                                }
                            }
                            // Runs after the adapter update; it still sees the old offset for its
                            // first-page or later-page decision, then increments it.
                            ajaxstop();
                        } else {
                            nodatastop();
                            // An empty page also pauses whatever the global player is playing.
                            GSYVideoManager.onPause();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        errorstop();
                    }
                });
    }

    /**
     * Sets up the refresh layout, adapter, pager and page-change callback, and schedules the first
     * ad request. Auto load-more is off, so more rows arrive only through a footer pull or through
     * the page-change prefetch.
     */
    private void setRefreshHeader() {

        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);

        MaterialHeader header = new MaterialHeader(getContext());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh resets paging and the footer's no-more state before loading
                // page 1 again.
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
                // A footer pull clears slient_more so ajaxstop finishes the footer animation.
                if (nopost == 0) {
                    slient_more = 0;
                    load_data();
                }
            }
        });

        mAdapter = new SmallVideoAdapter(getContext(), new JSONArray(), mytag);
        mRecyclerView.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // Clicks are routed by the id of the view that was tapped; a tap on an unlisted id does
        // nothing.
        mAdapter.setOnItemClickListener(new SmallVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject post) {
                console_debug(post);
                int id = view.getId();
                switch (id) {
                    case R.id.logo:
                    case R.id.name:
                        toUser(post);
                        break;
                    case R.id.commentdiv:
                        toPost(post);
                        break;
                    case R.id.post_title:
                    case R.id.post_images:
                    case R.id.img:
                        toPost(post);
                        break;
                    case R.id.favediv:
                        dofaved(position, post);
                        break;
                    case R.id.collectiondiv:
                        docollection(position, post);
                        break;
                    case R.id.btn_follow:
                        dofollow(position, post);
                        break;
                    case R.id.shang:
                        loadReward();
                        break;
                    default:
                        break;
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Prefetches once fewer than 3 pages remain: with 20 rows, selecting position 18
                // gives 20-18 = 2, which is below 3, so a silent load starts.
                if (mAdapter.getListSzie() - position < 3) {
                    if (nopost == 0) {
                        slient_more = 1;
                        load_data();
                    }
                }

                // Read only for the log lines that follow.
                int playPosition = GSYVideoManager.instance().getPlayPosition();
                Log.e("terry", "position = " + position + " playPosition = " + playPosition);
                Log.e("terry", "position = " + position + " playPosition = " + playPosition + " getPlayTag = " + GSYVideoManager.instance().getPlayTag());
                // Switches playback to the new page only when the global player currently belongs
                // to this list's tag. Coming back to the page already at playing_index resumes it
                // instead. If the tag differs and the page changed, playback is left alone.
                if (GSYVideoManager.instance().getPlayTag().equals(mytag) && playing_index != position) {
                    playPosition(position);
                } else if (playing_index == position) {
                    GSYVideoManager.onResume(false);
                }
            }
        });

        // The first ad request runs 500 ms after setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadExpressAd();
            }
        }, 500);
    }

    /**
     * Pauses the feed and shows the loading dialog, then requests a vertical rewarded video. The
     * ad is shown once it is cached, and the feed resumes when the ad is closed.
     */
    private void loadReward() {
        GSYVideoManager.onPause();
        //直接加载视频
        showProgress();
        ad_loading = 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("947109300") //广告位id
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("tag123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：竖屏
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途
                .build();
        //请求广告，加载完成后展示
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
                ad_loading = 0;
                // On failure the dialog is hidden here; on success it is hidden in
                // onRewardVideoAdLoad.
                hideProgress();
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The ad is displayed from the cached callback, not from onRewardVideoAdLoad, so
                // it plays only after its media is available.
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
                        // Closing the ad resumes the feed that loadReward paused.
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
                // The play-again listener only logs; it changes no state.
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
     * Starts playback on a page. Ad rows pause the player instead of playing. If the page's player
     * view is not attached, nothing happens and playing_index keeps its old value. When rows
     * exist, position must be within the adapter's row count.
     */
    private void playPosition(int position) {
        Log.e("terry", "position = " + position + " playPosition = ");
        JSONArray getAlData = mAdapter.getAlData();
        if (getAlData.size() > 0) {
            JSONObject json = getAlData.getJSONObject(position);
            // A row counts as an ad when "is_ad" is present with a non-null value.
            if (json.get("is_ad") != null && json.containsKey("is_ad")) {
                GSYVideoManager.onPause();
                return;
            }
        }

        SampleCoverVideo android_js_native = mRecyclerView.findViewWithTag("player" + position);
        if (android_js_native != null) {
            playing_index = position;
            android_js_native.startPlayLogic();
        }
    }

    /**
     * Requests up to 3 draw-feed express ads, sized to the screen width in dp with height 0. For
     * example, a 1080 px wide screen at density 3 gives 360 dp. Each returned ad is rendered, and
     * its view reaches the adapter from the render-success callback.
     */
    private void loadExpressAd() {

        int dp = QMUIDisplayHelper.getScreenWidth(getContext());
        int dp2 = QMUIDisplayHelper.getScreenHeight(getContext());
        float px2dp = QMUIDisplayHelper.px2dp(getContext(), dp);
        float px2dmpheight = QMUIDisplayHelper.px2dp(getContext(), dp2);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946282011") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为3条
                .setExpressViewAcceptedSize(px2dp, 0) //期望模板广告view的size,单位dp
                .build();

        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e("loadDrawFeedAd", s + i);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("loadDrawFeedAd", "success");
                for (int i = 0; i < ads.size(); i++) {
                    // The listener is attached before render() so the render result is not missed.
                    bindAdListener(ads.get(i), i);//绑定广告view监听
                    ads.get(i).render();
                }
            }
        });
    }

    /**
     * Only a successful render has an effect: the non-null ad view is handed to the adapter and
     * recorded in adviews, which stops onTabSelected from requesting more.
     */
    private void bindAdListener(TTNativeExpressAd ad, int i) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onRenderFail(View view, String s, int i) {
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                //渲染成功
                Log.e("ExpressView", "render suc:");
                if (view != null) {
                    Log.e("ExpressView", "view not null:");
                    mAdapter.add_adview(view);
                    adviews.add(view);
                }
            }
        });
    }

    /**
     * Offers two choices. The first stores the post id in the "weibo_unlike" preference list,
     * which load_data sends as "unlike" on later loads; the second opens the bundled report page
     * in WebPageModule.
     */
    private void showUnlikeBottomSheet(int position, JSONObject post) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle("").setAddCancelBtn(false).setAllowDrag(true).setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int itemIndex, String tag) {
                        dialog.dismiss();
                        if (itemIndex == 0) {
                            AppUtils.unlike_post(post.getInteger("id"), "weibo_unlike");
                        }
                        if (itemIndex == 1) {
                            Intent intent = new Intent(getActivity(), WebPageModule.class);
                            intent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                            startActivity(intent);
                        }
                    }
                });
        int len = 40;
        builder.setCheckedIndex(len);
        builder.addItem("不感兴趣！");
        builder.addItem("举报内容");
        builder.build().show();
    }

    /**
     * Requires a login token, otherwise it opens the login screen. The target is the post author's
     * uid, and the new state is the opposite of follow_count. The adapter is updated before the
     * request is sent.
     */
    private void dofollow(int position, JSONObject post) {

        JSONObject user = AppUtils.get_user_info();
        if (user.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        JSONObject data = new JSONObject();
        data.put("type", 1);
        data.put("api", "users/follow");
        data.put("id", post.getJSONObject("users").getInteger("uid"));
        int status = 1;
        // For example, a follow_count of 1 means the author is already followed, so status 0
        // (unfollow) is applied.
        if (post.getInteger("follow_count") > 0) {
            status = 0;
        }
        // Placed before the adapter update, so a tap while another request runs changes neither
        // the UI nor the server.
        if (ajaxing == 1) return;
        mAdapter.update_user_follow(status, data.getInteger("id"), mRecyclerView);
        doallfaved(data);
    }

    /**
     * Sends a GET to the endpoint named by data.api, with the id passed as both "fid" and "id". On
     * code 200 it broadcasts an EventBus update matching that endpoint. This class itself receives
     * follow_update, which reloads "my_follow" lists.
     */
    private void doallfaved(JSONObject data) {

        JSONObject user = AppUtils.get_user_info();

        if (ajaxing == 1) return;

        // The integer 1 that dofollow puts under "type" is read back as the string "1".
        String type = data.getString("type");

        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        console_debug(data);

        Log.e("getItemViewType", "mod:https://api.example/api/" + data.getString("api"));

        OkGo.<JSONObject>get("https://api.example/api/" + data.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params("fid", data.getInteger("id"))
                .params("id", data.getInteger("id"))
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject out = response.body();
                        // Only code 200 counts as success; otherwise the server's msg is toasted,
                        // and the UI change the caller already made stays in place.
                        if (out.getIntValue("code") == 200) {
                            if (data.getString("api").equals("users/follow")) {
                                EventBus.getDefault().post(new MessageEvent(new JSONObject().fluentPut("event_type", "follow_update")));
                            }
                            if (data.getString("api").equals("video/Fabulous")) {
                                EventBus.getDefault().post(new MessageEvent(new JSONObject().fluentPut("event_type", "fave_update").fluentPut("id", data.getInteger("id")).fluentPut("status", data.getInteger("status"))));
                            }
                            if (data.getString("api").equals("video/Collection")) {
                                EventBus.getDefault().post(new MessageEvent(new JSONObject().fluentPut("event_type", "collection_update").fluentPut("id", data.getInteger("id")).fluentPut("status", data.getInteger("status"))));
                            }
                        } else {
                            Toast.makeText(getContext(), out.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Toggles the collect state stored on the view tagged "collection"+id. That view must be
     * attached to the pager, and its R.id.status tag must hold an Integer. The view and adapter
     * change first, then the request is sent with type 7.
     */
    private void docollection(int position, JSONObject post) {

        LinearLayout collection = mRecyclerView.findViewWithTag("collection" + post.getInteger("id"));

        JSONObject user = AppUtils.get_user_info();
        if (user.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        if (ajaxing == 1) return;

        int status = 1;
        // A stored status of 1 becomes 0 (uncollect), and 0 becomes 1.
        if ((int) collection.getTag(R.id.status) > 0) {
            status = 0;
        }
        collection.setTag(R.id.status, status);
        mAdapter.collection_change_view(status, position, collection);
        ajaxing = 1;

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://api.example/api/feeds/Collection")
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params("fid", post.getInteger("id"))
                .params("type", 7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject out = response.body();
                        if (out.getIntValue("code") != 200) {
                            Toast.makeText(getContext(), out.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Same flow as docollection, for the like button tagged "fave"+id, sent to the Fabulous
     * endpoint.
     */
    private void dofaved(int position, JSONObject post) {

        LinearLayout fave = mRecyclerView.findViewWithTag("fave" + post.getInteger("id"));

        Log.e("https", "mod = " + "dofaved");

        JSONObject user = AppUtils.get_user_info();
        if (user.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        if (ajaxing == 1) return;

        int status = 1;
        // A stored status above 0 means liked, so the toggle sends 0; otherwise it sends 1.
        if ((int) fave.getTag(R.id.status) > 0) {
            status = 0;
        }
        fave.setTag(R.id.status, status);
        mAdapter.fave_change_view(status, position, fave);
        ajaxing = 1;

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://api.example/api/feeds/Fabulous")
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params("fid", post.getInteger("id"))
                .params("type", 7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject out = response.body();
                        console_debug(out);
                        if (out.getIntValue("code") != 200) {
                            Toast.makeText(getContext(), out.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Opens the user center for the post's uid and username; the extra "smallvideo" flag is 1.
     */
    private void toUser(JSONObject post) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", post.getInteger("uid"));
        bundle.putString("user_name", post.getString("username"));
        bundle.putInt("smallvideo", 1);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    /**
     * Passes the whole row as a JSON string along with its id, so the comments screen can show the
     * post without fetching it again.
     */
    private void toPost(JSONObject post) {
        Bundle bundle = new Bundle();
        bundle.putString("post", post.toString());
        bundle.putInt("post_id", post.getInteger("id"));
        SmallVideoCommentsFragment fragment = new SmallVideoCommentsFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    /**
     * Builds a new loading dialog on each call rather than reusing the old one.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * Marks the list request as in flight; the dialog appears only for a first-page load when
     * refresh is 0.
     */
    private void ajaxstart() {
        ajaxing = 1;
        if (offset == 0 && refresh == 0) {
            // 重置
            showProgress();
        }
    }

    /**
     * On a first-page failure the pager is hidden, the empty image is shown and the footer is
     * marked exhausted; on a later page only the footer is ended. offset and nopost are left
     * unchanged, so a later refresh retries the same page.
     */
    private void errorstop() {
        ajaxing = 0;
        if (offset == 0) {
            // 重置
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * An empty first page sets nopost and shows the empty state. An empty later page only ends the
     * footer; nopost is left as is.
     */
    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            // 重置
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            /**
             *  all pages are loaded
             */
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Restores the list after a successful page. On the first page it shows the pager and closes
     * either the dialog or the refresh header; on later pages it ends the footer according to
     * nopost and slient_more.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset == 0) {
            // 重置
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            // With refresh at 0 the dialog opened by ajaxstart is closed; otherwise the refresh
            // header finishes after a 500 ms delay.
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            if (nopost == 1) {
                // 没数据了
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // 加载更多
            if (nopost == 1) {
                // 到底了
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                // Silent loads from page changes never started the footer, so they skip
                // finishLoadMore.
                if (slient_more == 0) {
                    refreshLayout.finishLoadMore(500);
                }
            }
        }
        // Incremented last because every branch above depends on the old value; after the first
        // page, offset becomes 1 and the next request asks for page 2.
        offset++;
    }

    /**
     * The first page goes to the adapter's prepend; later pages use append.
     */
    private void onRefreshData(JSONArray alData) {
        mAdapter.prepend(alData);
    }

    private void onLoadMore(JSONArray alData) {
        mAdapter.append(alData);
    }

    /**
     * The screen grows in from the bottom when opened and grows out toward the top when it leaves,
     * both going forward and going back.
     */
    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return new QMUIFragment.TransitionConfig(
                R.anim.grow_from_bottom,  //入场动画
                R.anim.grow_from_top,     //出场动画
                R.anim.grow_from_bottom,  //返回的入场动画
                R.anim.grow_from_top      //返回的出场动画
        );
    }
}
