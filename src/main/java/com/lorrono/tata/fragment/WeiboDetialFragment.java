/*
 * Shows one feed post in detail: its author, text, video or image banner, like, collect and pin
 * counters, a paged comment list with sort tabs, a two-column grid of other posts, and several ad
 * slots. onCreateView binds the views, wires the listeners and calls load_post. When the detail
 * request answers, load_post replaces the post JSON, renders it, and then starts load_rand for the
 * grid and load_data for the first comment page. The post JSONObject is the shared state: the post
 * toggles edit it first and then redraw from it, and dofaved sends the change with its faving flag
 * allowing one request at a time. Comment paging runs on offset, nopost, ajaxing and orderby, and
 * stale_reload drops pages that answer after a tab change.
 */
package com.lorrono.tata.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.ByWebViewActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.interfaces.RecycleScrollListener;
import com.lorrono.tata.common.model.DataBean;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.common.view.SampleVideo;
import com.lorrono.tata.view.IconView;
import com.lorrono.tata.view.StaggeredDividerItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Detail screen fragment; startFragment, popBackStack, toLogin, toast_msg, console_debug,
 * open_photos and cfc_upadte are called unqualified and are not defined here, so they are
 * inherited.
 */
public class WeiboDetialFragment extends BaseFragment {
    /**
     * Comment list adapter, created in setRefreshHeader; load_data, add_topic and the event
     * handler all use it, so setRefreshHeader must run before any of them.
     */
    private CommentItemSingleAdapter mAdapter;
    /**
     * Adapter for the two-column grid of other posts filled by load_rand; grid ads rendered by
     * bindGridAdListener are handed to it as well.
     */
    private WeiboFallAdapter postAdapter;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    /**
     * Tapping it opens the comment box for a top-level comment, with pid 0.
     */
    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;
    @BindView(R.id.logo)
    QMUIRadiusImageView logo;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Two-column grid of other posts; its height is set by hand (12000 px, raised by water_height)
     * because it sits inside post_scorll and hands its scrolling to it.
     */
    @BindView(R.id.recyclerViewPost)
    RecyclerView mrecyclerViewPost;
    @BindView(R.id.btn_follow)
    QMUIRoundButton btn_follow;
    @BindView(R.id.btn_watch)
    QMUIRoundButton btn_watch;
    @BindView(R.id.btn_more)
    QMUIRoundButton btn_more;
    @BindView(R.id.shareicon)
    IconView shareicon;
    @BindView(R.id.post_content)
    LinearLayout post_content;
    @BindView(R.id.banner)
    Banner banner;
    /**
     * Video player, shown only when the post has a non-empty VideoURL; its height is set first
     * from the cover image size and again once the video is prepared.
     */
    @BindView(R.id.detail_player)
    SampleVideo detailPlayer;
    @BindView(R.id.favedicon)
    IconView favedicon;
    @BindView(R.id.commenticon)
    IconView commenticon;
    @BindView(R.id.collectionicon)
    IconView collectionicon;
    @BindView(R.id.collectionicon2)
    IconView collectionicon2;
    @BindView(R.id.favediv)
    LinearLayout favediv;
    @BindView(R.id.topdiv)
    LinearLayout topdiv;
    @BindView(R.id.collectiondiv)
    LinearLayout collectiondiv;
    @BindView(R.id.favedount)
    TextView favedount;
    @BindView(R.id.collectioncount)
    TextView collectioncount;
    @BindView(R.id.commentount)
    TextView commentount;
    /**
     * Wraps the page; only its load-more state is used, which ajaxstop, errorstop, nodatastop and
     * stale_reload finish.
     */
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.iconv)
    ImageView iconv;
    /**
     * Shown in place of mRecyclerView when the first comment page comes back empty.
     */
    @BindView(R.id.nodata)
    LinearLayout nodata;
    @BindView(R.id.moreicon)
    IconView moreicon;
    @BindView(R.id.textJubao)
    TextView textJubao;
    /**
     * Target view for the comment count badge cbadge.
     */
    @BindView(R.id.commenticons)
    LinearLayout commenticons;
    @BindView(R.id.viewcount)
    TextView viewcount;
    @BindView(R.id.post_title)
    TextView post_title;
    @BindView(R.id.post_title2)
    ExpandableTextView post_title2;
    @BindView(R.id.postc_id)
    TextView postc_id;
    /**
     * Outer scroll view that holds the post, the comment list and the grid; both lists rely on it
     * for scrolling.
     */
    @BindView(R.id.post_scorll)
    ScrollView post_scorll;
    @BindView(R.id.post_images)
    QMUIFloatLayout post_images;
    @BindView(R.id.comDiv)
    RelativeLayout comDiv;
    @BindView(R.id.randDiv)
    RelativeLayout randDiv;
    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;
    /**
     * Hidden once a reward video opened with watch_type 1 is closed.
     */
    @BindView(R.id.mask)
    LinearLayout mask;
    /**
     * Holds one rendered feed or banner ad; each successful render replaces what it held.
     */
    @BindView(R.id.item_news_ad)
    LinearLayout item_news_ad;
    @BindView(R.id.reward_video)
    LinearLayout reward_video;
    @BindView(R.id.topicon)
    IconView topicon;
    @BindView(R.id.topcount)
    TextView topcount;
    /**
     * Paging and UI state. ajaxing is 1 while a comment page or a new comment is in flight; offset
     * counts comment pages already loaded, so the next request asks for page offset+1; nopost
     * turns 1 once a page is shorter than pagesize, which the server overwrites with its per_page;
     * refresh is 1 for the first load and 0 after a tab change, which makes ajaxstart show its own
     * dialog; post_id comes from the arguments; target_height is the last height water_height
     * computed; open_detial absorbs one pause and resume.
     */
    private int ajaxing = 0, pagesize=20, offset=0, nopost=0, refresh=1, is_collection=0, post_id=0, target_height=0, ad_loading=0 , videowidth = 0, videoheight = 0, open_detial=0;
    /**
     * Set to 1 by dofaved while a like, follow, collect or pin request is out and back to 0 on
     * either response, so the toggle methods return early instead of starting a second request.
     */
    private int faving = 0;
    private float rotate = 0, change_rotate = 0;
    private QMUITipDialog tipDialog;
    private OkHttpClient.Builder builder;
    /**
     * post starts as the post argument and is replaced by the detail response; the toggles edit it
     * and the post_* methods redraw from it. userinfo is reloaded from AppUtils.get_user_info by
     * each action that needs the token.
     */
    private JSONObject post, userinfo;
    /**
     * randpost is the last grid batch from load_rand, read by water_height; newsterm is the parsed
     * tab list whose type values become orderby.
     */
    private JSONArray randpost,newsterm;
    /**
     * Text form of the post from the last detail response.
     */
    private String retdatastr;
    /**
     * isPlay turns true once the video is prepared and gates release and configuration changes;
     * isPause records a pause made by the lifecycle events or by loadReward.
     */
    private boolean isPlay, isPause;
    /**
     * Created in initViedo, so it stays null for posts without video; hence the null checks around
     * it.
     */
    private OrientationUtils orientationUtils;
    /**
     * Log tag for the reward video callbacks; showBanner and the feed and grid ad loaders use a
     * local TAG instead.
     */
    private final static String TAG = "reward video";
    /**
     * Last loaded reward and full-screen ads, kept so their listeners can be attached.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Every grid ad view rendered so far, kept alongside the ones given to postAdapter.
     */
    private List<View> adviews = new ArrayList<>();
    /**
     * Main-thread handler used to start the grid ad load shortly after the grid is filled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Comment box popup from the latest addComment call; add_topic dismisses it after a successful
     * post.
     */
    private QMUIFullScreenPopup mNormalPopup;
    /**
     * Replaced by the number of parsed tabs in initTabs.
     */
    private int TAB_COUNT = 3;
    /**
     * Handler bound to the looper of the thread that creates the fragment; load_post uses it to
     * reveal the content after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Comment sort sent to the server. It starts equal to the first tab's type, so selecting tab 0
     * in initTabs starts no load; the first page comes through load_post instead.
     */
    private String orderby = "likestime desc,id desc";
    /**
     * Badge over commenticons showing the comment count; hidden while the count is 0.
     */
    private Badge cbadge;

    /**
     * Opens plain web links found in the post text in ByWebViewActivity; other link types reported
     * by ExpandableTextView are ignored.
     */
    private ExpandableTextView.OnLinkClickListener linkClickListener = (type, link, title) -> {
        if (type.equals(LinkType.LINK_TYPE)){
            Log.e("linkClickListener", "mod = " +link);
            //在这里跳转
            Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("title", "链接详情");
            intent.putExtra("state", 0);
            startActivity(intent);
        }
    };

    /**
     * Records RESULT_OK with postlist=load as the fragment result up front, so it holds however
     * the screen is closed. The post argument should be present, because onCreateView reads its id
     * before the detail request answers; post_id stays 0 when absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(Activity.RESULT_OK, intent);

        Bundle args = getArguments();
        System.out.println(args);

        if (args != null) {

            if (args.containsKey("post")) {
                post = JSON.parseObject(args.getString("post"));
            }
            if (args.containsKey("post_id")) {
                post_id = args.getInt("post_id");
            }
        }
        // Each instance registers itself, so detail screens stacked through toPost all receive the
        // same events until onDestroy unregisters them.
        EventBus.getDefault().register(this);

    }

    /**
     * The player is released only if a video was prepared (isPlay); orientationUtils exists only
     * for video posts.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isPlay) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) orientationUtils.releaseListener();
    }

    /**
     * Rotation is passed to the player only while a video plays and is not paused.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Returns the screen to portrait first; if the player was in window fullscreen,
     * backFromWindowFull closes it and consumes the press, so the fragment stays open.
     */
    @Override
    public void onBackPressed() {
        Log.d("aliyunPutObject", "onBackPressed");
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        if (GSYVideoManager.backFromWindowFull(getContext())) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handles EventBus messages on the main thread by event_type, which every message must carry
     * because it is compared without a null check. finishImageBrowser, also posted by the ad
     * callbacks below, pauses the video and sets open_detial so the next onPause is skipped and
     * the next onResume only clears the flag. Trace: ad shown, video paused, flag 1; activity
     * pauses, skipped; activity resumes, flag back to 0 and the video stays paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject postbean = event.message;

        console_debug(postbean);

        String event_type = postbean.getString("event_type");

        if (event_type.equals("user_follow_update")) {
            // Only an update about this post's author changes the follow state and button.
            int id = postbean.getInteger("id");
            int faved_status = postbean.getInteger("faved_status");
            if (id == post.getJSONObject("users").getInteger("uid")) {
                post.put("follow_count", faved_status);
                user_follow(btn_follow, faved_status);
            }
        }
        if (event_type.equals("comment_faved_update")) {
            // The row for comment id N carries the tag "faved"+N and keeps under R.id.status the
            // index passed to voter_change; if no such view is found, nothing changes.
            LinearLayout comment_faved = (LinearLayout) mRecyclerView.findViewWithTag("faved" + postbean.getInteger("id"));
            if (comment_faved != null) {
                int comment_id = (Integer) comment_faved.getTag(R.id.status);
                mAdapter.voter_change(postbean.getInteger("faved_status"), comment_id);
            }
        }
        if (event_type.equals("feeds_comment_update")) {

            // Bumps the reply count of the matching row, found by tag "reply"+id with its index
            // under R.id.pos, then adds one to the post's comment count and redraws it.
            TextView reply_count = (TextView) mRecyclerView.findViewWithTag("reply" + postbean.getInteger("id"));
            if (reply_count != null) {
                int comment_id = (Integer) reply_count.getTag(R.id.pos);
                mAdapter.add_replycount(comment_id);
            }
            int comments = post.getInteger("comments") + 1;
            post.put("comments", comments);
            post.put("comment_count", 1);
            post_commentcount();
        }

        Log.e("open_detial", event_type);
        if (event_type.equals("finishImageBrowser")){
            Log.d("open_detial", "finishImageBrowser:" + open_detial);
            open_detial = 1;
            detailPlayer.getCurrentPlayer().onVideoPause();
        }
        if (event_type.equals("onPause")) {
            Log.d("open_detial", "onPause:" + open_detial);
            // open_detial 1 means a full-screen view has already paused the video, so this pause
            // is left alone.
            if(open_detial == 0) {
                detailPlayer.getCurrentPlayer().onVideoPause();
                isPause = true;
            }
        }
        if (event_type.equals("onResume")) {
            Log.d("open_detial", "onResume:" + open_detial);
            if(open_detial == 0) {
                detailPlayer.getCurrentPlayer().onVideoResume(false);
                isPause = false;
            }else{
                open_detial = 0;
            }
        }

        // Hands a read reward for this post (type 18) to cfc_upadte; userinfo must already be
        // loaded by an earlier call, as its id is read here without a check.
        if(event_type.equals("cfc_read")) {
            JSONObject param = new JSONObject();
            param.put("relate_object", post.getInteger("id"));
            param.put("type", 18);
            param.put("process", 1);
            param.put("name", "阅读奖励");
            param.put("callback", 1);
            param.put("uid", userinfo.getInteger("id"));
            cfc_upadte(param);
        }
    }



    /**
     * Order matters: ButterKnife must bind before any view is touched, and setRefreshHeader
     * creates mAdapter before load_post can reach load_data. initTabs may select tab 0 earlier
     * only because the default orderby already matches, so no load starts. read_history uses the
     * id from the post argument, before load_post replaces the post.
     */
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.weibodetial_newfragment, null);
        ButterKnife.bind(this, root);
        //参数数值为顶部状态栏高度
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        // Starts at 0 and hidden; post_commentcount sets the real count once the post loads.
        cbadge = new QBadgeView(getContext()).bindTarget(commenticons).setBadgeNumber(0);
        cbadge.setBadgeGravity(Gravity.TOP | Gravity.START);
        cbadge.setGravityOffset(35, 0, true);
        cbadge.hide(false);
        read_history(post.getIntValue("id"));
        initTopBar();
        initTabs();
        setRefreshHeader();
        initEvent();
        // Started last so every view and adapter exists by the time its answer arrives.
        load_post();
        return root;
    }

    /**
     * Counts viewed posts in the read_time preference and loads a full-screen ad on the view that
     * reaches watch_time (default 5). Trace with 5: stored 3 becomes 4 and is stored; stored 4
     * becomes 5, loads the ad and is not stored, so read_time stays 4 until the ad's onAdClose
     * writes 5; then the next view gives 6, above 5, which wraps to 1. If the ad fails, the next
     * view reaches 5 again and retries.
     */
    private void add_read_time(){
        int current_time = PreferenceUtils.getInt("read_time", 0);
        int watch_time = PreferenceUtils.getInt("watch_time", 5);
        current_time++;
        int ad;
        if(current_time == watch_time ){
            loadExpressAd();
        }
        ad = current_time>watch_time?1:current_time;

        Log.e("add_read_time", " " + ad);
        Log.e("add_read_time", " " + watch_time);

        if(ad != watch_time) PreferenceUtils.setInt("read_time", ad);
    }

    /**
     * Appends the post id to the post_history preference array unless it is already listed, then
     * writes the array back; an id is never added twice, and this method never removes ids.
     */
    private void read_history(int id)
    {
        JSONArray post_history = AppUtils.get_prefs_array("post_history");
        int all_ready_readed = 0;
        for(int i=0; i<post_history.size(); i++){
            int post_id = post_history.getIntValue(i);
            if(id == post_id) all_ready_readed = 1;
        }
        if(all_ready_readed!=1) {
            post_history.fluentAdd(id);
        }
        PreferenceUtils.setString("post_history", post_history.toJSONString());
    }

    /**
     * Wires the fixed buttons. Like, collect, follow and pin go through the toggle methods, which
     * check login and faving; favediv and shareicon both toggle the like, and both reward buttons
     * play the reward video with watch_type 1.
     */
    private void initEvent() {

        reply_filed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(v, 0, "", 0);
            }
        });

        commenticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the outer scroll view to the tab row's bottom coordinate within its
                // parent, since the comment list cannot scroll by itself.
                post_scorll.scrollTo(0,mTabSegment.getBottom());
            }
        });

        collectionicon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docollection();
            }
        });
        collectiondiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docollection();
            }
        });

        favediv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofavediv();
            }
        });



        topdiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopDialog();
            }
        });

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofollow();
            }
        });

        moreicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's back stack once per entry counted at the start, emptying it.
                int entryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                Log.d("Fragmentmoreicon","++++++++++++++++++++++++++++++++++Fragment回退栈数量："+entryCount);
                for (int i=0;i<entryCount;i++){
                    Log.d("Fragmentmoreicon",getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName());
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });


        textJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebPageModule.class);
                // Opens the report page bundled in the app's assets.
                intent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                startActivity(intent);
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geComments();
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's uid and name come from post.users, so this needs the post to carry
                // a users object.
                toUser(post.getJSONObject("users").getInteger("uid"), post.getJSONObject("users").getString("username"));
            }
        });
        reward_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReward(1);
            }
        });

        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReward(1);
            }
        });

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUser(post.getJSONObject("users").getInteger("uid"), post.getJSONObject("users").getString("username"));
            }
        });

        shareicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofavediv();
            }
        });

    }

    /**
     * Pauses any GSY video before opening the author's profile so playback does not go on
     * underneath it.
     */
    private void toUser(int user_id, String username){

        GSYVideoManager.onPause();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", user_id);
        bundle.putString("user_name", username);
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        userCenterFragment.setArguments(bundle);
        startFragment(userCenterFragment);
    }

    /**
     * Opens CommentsListFragment with the post JSON, post_id, type 3 and the current orderby, so
     * the full list starts with the sort chosen here.
     */
    private void geComments(){
        Bundle bundle = new Bundle();
        bundle.putString("post", post.toString());
        bundle.putInt("post_id", post_id);
        bundle.putInt("type", 3);
        bundle.putString("orderby", orderby);
        CommentsListFragment commentsListFragment = new CommentsListFragment();
        commentsListFragment.setArguments(bundle);
        startFragment(commentsListFragment);
    }



    /**
     * Toggles following the author: flips follow_count between 0 and 1 and repaints the button
     * before the request, so the change shows at once. Example: follow_count 3 counts as following
     * and becomes 0. The request carries only the author id; on a 200 code dofaved posts
     * follow_update.
     */
    private void dofollow() {
        userinfo = AppUtils.get_user_info();
        // An empty Token means the user is logged out; every action here that writes to the server
        // starts with this check.
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        if (faving == 1) return;
        JSONObject param = new JSONObject();
        param.put("type", 1);
        param.put("api", "users/follow");
        param.put("id", post.getJSONObject("users").getInteger("uid"));
        int follow_count = post.getInteger("follow_count");
        follow_count = follow_count > 0 ? 0 : 1;
        post.put("follow_count", follow_count);
        user_follow(btn_follow, follow_count);
        dofaved(param);
    }

    /**
     * Toggles collecting this post, stored as toutiao_like_count 0 or 1, and moves shares with it:
     * 0 and 7 become 1 and 8, while 1 and 8 become 0 and 7. The new status goes into param only
     * for the collection_update event dofaved posts; the request itself carries the id and type.
     */
    private void docollection() {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        if (faving == 1) return;
        JSONObject param = new JSONObject();
        param.put("type", 3);
        param.put("api", "video/Collection");
        param.put("id", post.getInteger("id"));
        int collection_count = post.getInteger("toutiao_like_count");
        int shares = post.getInteger("shares");
        int status = collection_count > 0 ? 0 : 1;
        post.put("toutiao_like_count", status);
        param.put("status", status);
        shares = status>0?shares+1:shares-1;
        post.put("shares", shares);
        console_debug(post);
        post_collection();
        dofaved(param);
    }

    /**
     * Pinning needs login and at least 1200 seconds (20 minutes) since lasttoptime, which dofaved
     * stores in milliseconds after a successful pin. Example: a stored time 600000 ms ago gives
     * diff 600, so a toast appears and nothing else happens. Otherwise a confirm dialog explains
     * that a reward video is needed; confirming plays it with watch_type 2, whose close handler
     * calls dostick.
     */
    private void showTopDialog(){

        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        String lasttoptime = PreferenceUtils.getString("lasttoptime", "");
        Log.d("lasttoptime", lasttoptime);
        if (!lasttoptime.isEmpty()) {

            Date date = new Date(System.currentTimeMillis());
            long time1 = date.getTime();
            long time2 = Long.parseLong(lasttoptime);

            // Each millisecond time is divided by 1000 before subtracting, so diff is in whole
            // seconds; diffhours is only logged.
            long diff = time1 / 1000 - time2 / 1000;
            long diffhours = (time1 - time2) / 3600;
            Log.d("lasttoptime time1", "" + time1);
            Log.d("lasttoptime time2", "" + time2);
            Log.d("lasttoptime", "" + diff);
            Log.d("lasttoptime", "" + diffhours);

            if (diff < 1200) {
                Toast.makeText(getContext(), "20分钟内只能置顶一次！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setCancelable(false)
                .setTitle("温馨提示")
                .setMessage("指定此动态需要观看一段激励视频广告!")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        loadReward(2);
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Pins the post. Unlike the other toggles it never un-pins: top_like_count is always set to 1
     * and tops grows by one before the redraw and request. It runs from the reward ad's close
     * handler, so it repeats the login and faving checks.
     */
    private void dostick(){
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        if (faving == 1) return;
        JSONObject param = new JSONObject();
        param.put("type", 10);
        param.put("api", "video/sticktotop");
        param.put("id", post.getInteger("id"));
        int top_like_count = post.getInteger("tops");
        int status = 1;
        post.put("top_like_count", status);
        param.put("status", status);
        top_like_count = top_like_count+1;
        post.put("tops", top_like_count);
        post_stick();
        dofaved(param);
    }

    /**
     * Shows the pin count and colours the hot icon and count as active when top_like_count is
     * above 0.
     */
    private void post_stick(){
        int tops = post.getInteger("tops");
        topcount.setText(String.valueOf(tops));
        if (post.getIntValue("top_like_count") > 0) {
            int active = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            topicon.setText(R.string.hotfill);
            topicon.setTextColor(active);
            topcount.setTextColor(active);

        } else {
            int disavtive = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            topicon.setText(R.string.hot);
            topicon.setTextColor(disavtive);
            topcount.setTextColor(disavtive);
        }
    }

    /**
     * Toggles the like on this post: flower_like_count flips between 0 and 1 and likes moves with
     * it, for example 0 and 12 become 1 and 13. The redraw comes before the request; on a 200 code
     * dofaved posts fave_update with the new status.
     */
    private void dofavediv() {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        if (faving == 1) return;
        JSONObject param = new JSONObject();
        param.put("type", 3);
        param.put("api", "video/Fabulous");
        param.put("id", post.getInteger("id"));
        int faved_count = post.getInteger("flower_like_count");
        int likes = post.getInteger("likes");
        int status = faved_count > 0 ? 0 : 1;
        post.put("flower_like_count", status);
        param.put("status", status);
        likes = status>0?likes+1:likes-1;
        post.put("likes", likes);
        post_faved();
        dofaved(param);
    }

    /**
     * Sends one toggle request and owns the faving flag: it is set here and cleared in both
     * callbacks, so any toggle made while a request is out is ignored. The URL is the base plus
     * param.api; id travels as both fid and id, and type as a string whatever type it was stored
     * as. A 200 code leads to an EventBus message or, for a pin, the lasttoptime timestamp; any
     * other code shows the server's msg.
     */
    private void dofaved(JSONObject param) {

        // Repeats the callers' check so a direct call cannot overlap a request already out.
        if (faving == 1) return;

        String type = param.getString("type");
        faving = 1;
        // Each request gets its own client with 2-second read, write and connect timeouts; the
        // same setup precedes every request in this class.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        console_debug(param);
        Log.e("getItemViewType", "mod:https://api.example/api/" + param.getString("api"));

        OkGo.<JSONObject>get("https://api.example/api/" + param.getString("api"))//
                .tag(this)//
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", param.getInteger("id"))
                .params("id", param.getInteger("id"))
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        faving = 0;
                        console_debug(response.body());
                        JSONObject ret = response.body();

                        int code = ret.getIntValue("code");
                        if (code == 200) {
                            // The follow event carries only its type, without id or status.
                            if (param.getString("api").equals("users/follow")) {
                                JSONObject bean = new JSONObject();
                                bean.put("event_type", "follow_update");
                                EventBus.getDefault().post(new MessageEvent(bean));
                            }
                            if (param.getString("api").equals("video/Fabulous")) {
                                JSONObject bean = new JSONObject();
                                bean.put("event_type", "fave_update");
                                bean.put("id", param.getInteger("id"));
                                bean.put("status", param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(bean));
                            }
                            if (param.getString("api").equals("video/sticktotop")) {
                                String time = "" + new Date(System.currentTimeMillis()).getTime();
                                PreferenceUtils.setString("lasttoptime", time);
                            }
                            if (param.getString("api").equals("video/Collection")) {
                                JSONObject bean = new JSONObject();
                                bean.put("event_type", "collection_update");
                                bean.put("id", param.getInteger("id"));
                                bean.put("status", param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(bean));
                            }
                        } else {
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        faving = 0;
                    }

                });
    }

    /**
     * Posts a comment (pid 0) or a reply (pid of the parent, reply_user the replied-to uid). It
     * refuses text equal to the last comment saved in lastreplyct, and it shares ajaxing with
     * load_data, so it returns without sending while a comment page loads. On success the new row
     * is placed, the count grows by one, the popup closes, and the text and time are saved for the
     * next duplicate check.
     */
    private void add_topic(String content, int pid, int reply_user) {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        String lasttime = PreferenceUtils.getString("lastreplytime", "");
        long diffhours = 5555;
        if (!lasttime.isEmpty()) {
            Date date = new Date(System.currentTimeMillis());
            long time1 = date.getTime();
            long time2 = Long.parseLong(lasttime);
            diffhours = (time1 - time2) / 3600;
        }

        String lastreplyct = PreferenceUtils.getString("lastreplyct", "");
        if(!lastreplyct.isEmpty()){
            if(lastreplyct.equals(content)){
                Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
                return;
            }
        }



        if (ajaxing == 1) return;
        ajaxing = 1;


        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        showProgress();
        OkGo.<JSONObject>post("https://api.example/api/feeds/comment")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", post.getInteger("id"))
                .params("reply_user", reply_user)
                .params("content", content)
                .params("pid", pid)
                .params("type", 3)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject ret = response.body();
                        int code = ret.getIntValue("code");

                        if (code == 200) {
                            int comment_count = post.getInteger("comments");
                            JSONArray commentlist = ret.getJSONObject("data").getJSONArray("data");
                            // With no comments before, the list may be hidden behind nodata, so it
                            // is shown and the returned array prepended.
                            if(comment_count == 0){
                                //刷新评论列表
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(commentlist);
                            }else{
                                // A reply goes under its parent row, found by tag "parent"+pid
                                // with its index under R.id.pos; if that row is not found the list
                                // stays as is, while the count still grows below.
                                if(pid!=0){
                                    LinearLayout parent_comment = (LinearLayout)mRecyclerView.findViewWithTag("parent"+pid);
                                    if(parent_comment!=null) {
                                        int comment_id = (Integer) parent_comment.getTag(R.id.pos);
                                        mAdapter.addsubcomment(commentlist, comment_id);
                                    }
                                }else {
                                    // A new top-level comment: only the first item of the returned
                                    // array is inserted.
                                    mAdapter.insert(commentlist.getJSONObject(0));
                                }
                            }

                            comment_count = comment_count+1;
                            post.put("comments", comment_count);
                            post.put("comment_count", 1);
                            post_commentcount();
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                            mNormalPopup.dismiss();
                            String time = ""+new Date(System.currentTimeMillis()).getTime();
                            PreferenceUtils.setString("lastreplytime", time);
                            PreferenceUtils.setString("lastreplyct", content);
                        } else {
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }

                });
    }

    /**
     * Opens a full-screen popup with the comment box, anchored to clickView. A non-empty
     * reply_user becomes an @ hint, and together with pid and reply_user_id is passed to
     * add_topic; an empty one means a plain comment. Each call builds a new popup and overwrites
     * mNormalPopup.
     */
    private void addComment(View clickView, int pid, String reply_user, int reply_user_id) {
        FrameLayout root = new FrameLayout(getContext());

        root.setFitsSystemWindows(true);
        final View content = View.inflate(getContext(), R.layout.comment_reply_box, null);// 弹窗的内容
        final QMUILinearLayout layout_search = content.findViewById(R.id.layout_search);
        final EditText msg = content.findViewById(R.id.msg);
        TextView btn_cancel = content.findViewById(R.id.btn_cancel);
        TextView btn_fabu = content.findViewById(R.id.btn_fabu);
        if (reply_user.isEmpty()) {
            msg.setHint("请输入评论内容");
        } else {
            msg.setHint("@" + reply_user);
        }
        layout_search.setRadius(20);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // content 贴底显示，左右撑满
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = QMUIDisplayHelper.dp2px(getContext(), 0);// 给 content 左右间距
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = margin;
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalPopup.dismiss();
            }
        });

        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked here with a toast instead of opening the login screen;
                // add_topic checks again.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()) {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = msg.getText().toString();
                if (content.isEmpty()) {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                add_topic(content, pid, reply_user_id);
            }
        });
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext())
                .addView(root, layoutParams)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();// 点击空白处让弹窗消失
                    }
                })
                .onDismiss(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        mNormalPopup.show(clickView);
    }

    /**
     * Builds the three sort tabs from a JSON literal; each entry's type is the orderby string sent
     * to the server and its name is the tab label. Choosing a tab with a different sort resets
     * paging (offset 0, nopost 0, load-more re-enabled) and sets refresh to 0 so the reload shows
     * its own dialog; a tab with the current sort does nothing.
     */
    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 16);
        builder.setTextSize(textSize, textSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        String tabs= "[{'is_follow':1,'type':'likestime desc,id desc','name':'评论'},{'is_follow':1,'type':'id desc','name':'最新'},{'is_tuijian':1,'type':'likes desc,id desc','name':'热评'}]";
        newsterm = JSON.parseArray(tabs);
        for (int i = 0; i < newsterm.size(); i++) {
            mTabSegment.addTab(builder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }
        TAB_COUNT = newsterm.size();
        int space = QMUIDisplayHelper.dp2px(getContext(), 25);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 3), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        comDiv.setVisibility(View.VISIBLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                Logger.d("onTabSelected sub:" + index);
                String tab_orderby = newsterm.getJSONObject(index).getString("type");
                if(!tab_orderby.equals(orderby)) {
                    orderby = tab_orderby;
                    offset = 0;
                    nopost = 0;
                    refresh = 0;
                    refreshLayout.setNoMoreData(false);
                    Log.d("PutObject rate", "ggg3");
                    // If a page is still in flight this call returns at the ajaxing check; the
                    // late answer then fails stale_reload's match and reloads with the new sort.
                    load_data();
                }
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
        // Tab 0's type equals the default orderby, so this only sets the highlight.
        mTabSegment.selectTab(0);


    }

    private void initTopBar() {

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

    }

    /**
     * Shows a share grid; each item's tag, 0 to 5, picks the action. Items 0 to 3 share the post's
     * url, title, excerpt and image as a web page through the ShareSDK platforms Wechat,
     * WechatMoments, QQ and QZone; 4 copies the url; 5 only shows a toast. A completed share
     * reports a share reward (type 2) with param, which reads userinfo's id when the sheet is
     * built, so userinfo must already be set.
     */
    private void showShareBottomSheetGrid() {
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(getActivity());
        JSONObject param = new JSONObject();
        param.put("relate_object", 0);
        param.put("type", 2);
        param.put("process", 1);
        param.put("name", "分享奖励");
        param.put("callback", 1);
        param.put("uid", userinfo.getInteger("id"));
        builder.addItem(R.mipmap.wx, "微信好友", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.wxcircle, "微信朋友圈", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qq, "QQ好友", 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qzone, "QQ空间", 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.copy, "复制链接", 4, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.mipmap.jubao, "举报", 5, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .setAddCancelBtn(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The tag set by addItem identifies the pressed item.
                        int tag = (int) itemView.getTag();


                        switch (tag){
                            case 0://微信好友
                                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                platform.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        try {
                                            // The reward report waits 3 seconds by sleeping inside
                                            // this callback.
                                            Thread.sleep(3000);
                                            cfc_upadte(param);
                                        } catch ( InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                    }
                                });
                                platform.share(sp);
                                break;
                            case 1://微信朋友圈
                                Platform platformFriends = ShareSDK.getPlatform(WechatMoments.NAME);
                                Platform.ShareParams spFriends = new Platform.ShareParams();
                                spFriends.setText(post.getString("excerpt"));
                                spFriends.setTitle(post.getString("post_title"));
                                spFriends.setUrl(post.getString("url"));
                                spFriends.setImageUrl(post.getString("img"));
                                spFriends.setShareType(Platform.SHARE_WEBPAGE);
                                platformFriends.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        try {
                                            Thread.sleep(3000);
                                            cfc_upadte(param);
                                        } catch ( InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                    }
                                });
                                platformFriends.share(spFriends);

                                break;
                            case 2://QQ好友
                                Platform platformQq = ShareSDK.getPlatform(QQ.NAME);
                                Platform.ShareParams spQq = new Platform.ShareParams();
                                spQq.setText(post.getString("excerpt"));
                                spQq.setTitle(post.getString("post_title"));
                                // This platform takes the link through setTitleUrl rather than
                                // setUrl.
                                spQq.setTitleUrl(post.getString("url"));
                                spQq.setImageUrl(post.getString("img"));
                                spQq.setShareType(Platform.SHARE_WEBPAGE);
                                platformQq.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        try {
                                            Thread.sleep(3000);
                                            cfc_upadte(param);
                                        } catch ( InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                    }
                                });
                                platformQq.share(spQq);
                                break;
                            case 3://QQ空间
                                Platform platformQzone = ShareSDK.getPlatform(QZone.NAME);
                                Platform.ShareParams spQzone = new Platform.ShareParams();
                                spQzone.setText(post.getString("excerpt"));
                                spQzone.setTitle(post.getString("post_title"));
                                spQzone.setUrl(post.getString("url"));
                                spQzone.setTitleUrl(post.getString("url"));
                                spQzone.setImageUrl(post.getString("img"));
                                spQzone.setShareType(Platform.SHARE_WEBPAGE);
                                platformQzone.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        try {
                                            Thread.sleep(3000);
                                            cfc_upadte(param);
                                        } catch ( InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {
                                    }
                                });
                                platformQzone.share(spQzone);
                                break;
                            case 4://复制链接
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText("Label", post.getString("url")));
                                toast_msg("链接已复制到粘贴版！");
                                break;
                            case 5://链接举报
                                toast_msg("已举报！");
                                break;
                        }

                    }
                })
                .build()
                .show();
    }

    /**
     * Sets up the player for VideoURL with CoverURL as its thumbnail. Rotation starts off and is
     * enabled in onPrepared as the player allows; the height is capped at screen width ×
     * 1.15789473684. Example on a 1080 px screen, cap 1250: a 720×1280 video gives 1920, capped to
     * 1250, while a 1280×720 video gives 607.
     */
    private void initViedo() {

        String mUrl = post.getString("VideoURL");

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(post.getString("CoverURL")).placeholder(R.mipmap.videocover).into(imageView);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        orientationUtils = new OrientationUtils(getActivity(), detailPlayer);
        orientationUtils.setEnable(false);
        ViewGroup.LayoutParams layoutParams = detailPlayer.getLayoutParams();
        int width = QMUIDisplayHelper.getScreenWidth(getContext());
        int maxheight = (int) (width * 1.15789473684);

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setShowPauseCover(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(mUrl)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        videowidth = detailPlayer.getCurrentVideoWidth();
                        videoheight = detailPlayer.getCurrentVideoHeight();
                        // A width of 0 makes rate infinite or NaN; the int cast then gives
                        // Integer.MAX_VALUE, which is capped, or 0.
                        float rate = (float) videoheight / videowidth;
                        int video_height = (int) (width * rate);

                        if (video_height > maxheight) {
                            layoutParams.height = maxheight;
                        } else {
                            layoutParams.height = video_height;
                        }
                        Log.d("PutObject rate", "" + rate);
                        Log.d("PutObject maxheight", "" + maxheight);
                        Log.d("PutObject video_height", "" + video_height);

                        Log.d("PutObject Width", "" + videowidth);
                        Log.d("PutObject Height", "" + videoheight);
                        Log.d("PutObject rotate", "" + rotate);
                        Log.d("PutObject change_rotate", "" + change_rotate);
                        // Rotation is turned on only after preparation, and only if the player
                        // rotates with the system.
                        orientationUtils.setEnable(detailPlayer.isRotateWithSystem());
                        isPlay = true;
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Log.d("PutObject Width", "进入了全屏");
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the screen in fullscreen stops orientation handling; unlocking turns it
                // back on.
                if (orientationUtils != null) {
                    orientationUtils.setEnable(!lock);
                }
            }
        }).build(detailPlayer);

        // Only landscape media (width above height, taken from the cover or the prepared video)
        // rotates the screen before fullscreen; portrait media goes fullscreen as is. While both
        // sizes are still 0, no rotation happens.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videowidth > videoheight) {
                    orientationUtils.setEnable(false);
                    orientationUtils.resolveByClick();
                }
                detailPlayer.startWindowFullscreen(getContext(), true, true);
            }
        });
    }

    //穿山甲全屏视频广告
    private void loadExpressAd(){
        // Loads and shows a full-screen video ad for the read counter; the dialog opened here
        // closes on error, load, show or close. onAdShow posts finishImageBrowser so the video
        // pauses and the pause and resume around the ad are absorbed; onAdClose sets read_time to
        // watch_time so the next add_read_time wraps to 1.
        showProgress();
        ad_loading = 1;
        int margin = QMUIDisplayHelper.dp2px(getContext(), 30);
        int allwidth = QMUIDisplayHelper.getScreenWidth(getContext());
        final int width = allwidth - margin;
        // The slot size is in dp, so the pixel width (screen minus 30 dp) is converted and used
        // for both sides.
        final float expressViewWidth = QMUIDisplayHelper.px2dp(getContext(), width);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FULLSCREEN_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewWidth) //期望模板广告view的size,单位dp
                .build();
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e("loadFullScreenVideoAd",s+i);
                ad_loading = 0;
                hideProgress();
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                hideProgress();
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        hideProgress();
                        Log.d("FullScreenVideo", "Callback --> FullVideoAd show");
                        JSONObject msg = new JSONObject();
                        msg.put("event_type", "finishImageBrowser");
                        EventBus.getDefault().post(new MessageEvent(msg));
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("FullScreenVideo", "Callback --> FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        hideProgress();
                        Log.d("FullScreenVideo", "Callback --> FullVideoAd close");
                        ad_loading = 0;
                        PreferenceUtils.setInt("read_time", PreferenceUtils.getInt("watch_time", 5));
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("FullScreenVideo", "Callback --> FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("FullScreenVideo", "Callback --> FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.e("TTFullScreenVideoAd", "Callback --> onFullScreenVideoCached");

                // The ad is shown once it is cached, from this callback rather than from the load
                // callback.
                ttFullScreenVideoAd.showFullScreenVideoAd(getActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    //穿山甲激励视频
    private void loadReward(int watch_type){

        // Plays a reward video ad. watch_type 1, from the two reward buttons, hides mask and
        // resets read_time on close; watch_type 2, from the pin dialog, calls dostick on close. A
        // playing post video is paused first and marked as paused.
        if(!isPause && detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoPause();
            isPause = true;
        }
        showProgress();
        ad_loading = 1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID")

                .setRewardName("金币") //激励视频广告页的激励商品名称
                .setRewardAmount(3)  //激励视频广告页的激励商品数量
                .setUserID("tag123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ad_loading = 0;
                String errorCode = String.format("Callback --> onError: %s, %s", String.valueOf(code), message);
                Log.e("reward video", errorCode);
                hideProgress();

            }

            @Override
            public void onRewardVideoCached() {
                Log.e("reward video", "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e("reward video", "Callback --> onRewardVideoCached");

                // The reward ad is shown as soon as it is cached.
                ttRewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e("reward video", "Callback --> onRewardVideoAdLoad");
                hideProgress();
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        JSONObject msg = new JSONObject();
                        msg.put("event_type", "finishImageBrowser");
                        EventBus.getDefault().post(new MessageEvent(msg));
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

                        // What happens after the ad depends only on this close callback; the
                        // reward verification callback below only logs.
                        if(watch_type == 2){
                            dostick();
                        }else{
                            mask.setVisibility(View.GONE);
                            PreferenceUtils.setInt("read_time", PreferenceUtils.getInt("watch_time", 5));
                        }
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



                // Play-again callbacks only log.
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
     * 打开图片浏览
     *
     * @param position 位置
     */
    private void open_gallery(View imageview, int position) {
        // Copies picurl into a list of strings and hands it, with imageview and position, to
        // open_photos.
        JSONArray m_images= post.getJSONArray("picurl");
        final ArrayList<String> images = new ArrayList<>();
        for (int i =0; i < m_images.size(); i++) {
            final String image = m_images.getString(i);
            images.add(image);
        }
        open_photos(imageview, position, images);
    }

    /**
     * Sets up both lists. The comment list's layout manager refuses vertical scrolling and gives
     * rows full width and wrapped height, so every row lays out and post_scorll scrolls them.
     * Comment clicks route by view id: content opens its url, reply text opens the reply box, laud
     * toggles the comment like, and reply opens CommentsReplyFragment. The post grid is a
     * two-column staggered grid that starts at 12000 px tall.
     */
    private void setRefreshHeader() {
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (nopost == 0) {
                    Log.d("PutObject rate", "ggg1");
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Load-more starts in the no-more-data state; errorstop and ajaxstop set it again, and
        // only a tab change clears it.
        refreshLayout.setNoMoreData(true);
        mAdapter = new CommentItemSingleAdapter(getContext(), null);

        mAdapter.setOnItemClickListener(new CommentItemSingleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject comment) {
                String url;
                Intent intent;
                switch (view.getId()) {
                    case R.id.comment_content:
                        url = comment.getString("url");
                        intent = new Intent(getActivity(), ByWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "");
                        intent.putExtra("state", 0);
                        startActivity(intent);
                        break;
                    case R.id.comment_content_reply:
                        JSONObject user = comment.getJSONObject("users");
                        // The reply box takes the comment's pid field as the parent id and its
                        // author as the @ target.
                        addComment(view, comment.getIntValue("pid"), user.getString("username"), user.getIntValue("uid"));
                        break;
                    // Flips the comment's FlowerLike and repaints the row at position before the
                    // request; type "4" goes to dofaved with the comment id, and a 200 code posts
                    // fave_update with that id.
                    case R.id.laud:
                        userinfo = AppUtils.get_user_info();
                        if (userinfo.getString("Token").isEmpty()) {
                            toLogin();
                            return;
                        }

                        if (faving == 1) return;
                        JSONObject param = new JSONObject();
                        int status = comment.getInteger("FlowerLike");
                        int likes = comment.getInteger("likes");
                        param.put("type", "4");
                        param.put("api", "video/Fabulous");
                        param.put("id", comment.getInteger("id"));
                        /*0取消，1点赞*/
                        status = status > 0 ? 0 : 1;
                        mAdapter.voter_change(status, position);
                        dofaved(param);

                        break;
                    case R.id.reply:
                        Bundle bundle = new Bundle();
                        bundle.putString("post", comment.toString());
                        bundle.putInt("post_id", post_id);
                        bundle.putInt("type", 3);
                        bundle.putInt("comment_type", 4);
                        bundle.putString("api", "feeds/comment");
                        CommentsReplyFragment commentsReplyFragment = new CommentsReplyFragment();
                        commentsReplyFragment.setArguments(bundle);
                        startFragment(commentsReplyFragment);
                        break;
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mrecyclerViewPost.setHasFixedSize(true);
        mrecyclerViewPost.setItemAnimator(null);
        mrecyclerViewPost.setNestedScrollingEnabled(false);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        mrecyclerViewPost.setLayoutManager(layoutManager);
        mrecyclerViewPost.addItemDecoration(new StaggeredDividerItemDecoration(getContext(), 10, 2));
        mrecyclerViewPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int[] positions = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(positions);
                // With GAP_HANDLING_NONE the columns are rebalanced by hand: once scrolling stops
                // with item 1 as the first fully visible item in either column, span assignments
                // are reset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });


        post_scorll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Each scroll of the outer view re-measures the grid so its fixed height keeps up
                // with the rows that have laid out.
                if (randpost!=null && randpost.size() > 0) {
                    water_height();
                }
            }

        });

        RecycleScrollListener recycleScrollListener = new RecycleScrollListener();
        recycleScrollListener.setOnScrollDirectionListener(new RecycleScrollListener.OnScrollDirectionListener() {
            @Override
            public void scrollUp(int offscrollY) {
                Log.d("onScrollChanged 向上滑", "" + offscrollY);


            }

            @Override
            public void scrollDown(int offscrollY) {
                Log.d("onScrollChanged 向下滑", "" + offscrollY);
                // Offsets reported by RecycleScrollListener's scrollDown are passed on to
                // post_scorll.
                post_scorll.scrollBy(0, offscrollY);
                if (randpost != null) {
                    int post_number = randpost.size();
                }
            }
        });
        mrecyclerViewPost.addOnScrollListener(recycleScrollListener);
        postAdapter = new WeiboFallAdapter(getActivity(), getContext(), null);

        postAdapter.setOnItemClickListener(new WeiboFallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject item) {

                console_debug(item);
                // Title, image, image area and comment area open the post; avatar and name open
                // the author.
                switch (view.getId()) {
                    case R.id.commentdiv:
                    case R.id.img:
                    case R.id.post_title:
                    case R.id.post_images:
                        toPost(item);
                        break;
                    case R.id.logo:
                    case R.id.name:
                        toUser2(item);
                        break;

                }

            }
        });

        mrecyclerViewPost.setAdapter(postAdapter);
        // Rows lay out within this fixed height inside the outer scroll view; water_height only
        // ever raises it above 12000.
        mrecyclerViewPost.getLayoutParams().height = 12000;
    }

    /**
     * Opens another instance of this fragment for the tapped item, stacking detail screens; the
     * item JSON must include id.
     */
    private void toPost(JSONObject post){

        GSYVideoManager.onPause();
        Bundle bundle = new Bundle();
        bundle.putString("post", post.toString());
        bundle.putInt("post_id", post.getInteger("id"));
        WeiboDetialFragment weibodetialfragment = new WeiboDetialFragment();
        weibodetialfragment.setArguments(bundle);
        startFragment(weibodetialfragment);
    }

    /**
     * Grid items carry uid and username at their top level, unlike the post.users object toUser
     * reads.
     */
    private void toUser2(JSONObject post){

        GSYVideoManager.onPause();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", post.getInteger("uid"));
        bundle.putString("user_name", post.getString("username"));
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        userCenterFragment.setArguments(bundle);
        startFragment(userCenterFragment);
    }

    /**
     * Requests one banner ad 30 dp narrower than the screen, with the width converted to dp;
     * rendered views go into item_news_ad through bindAdListener.
     */
    private void showBanner() {
        if (post.containsKey("VideoURL") && post.get("VideoURL") != null) {
            post.getString("VideoURL").equals("");
        }
        String TAG = "openseterror";

        int margin = QMUIDisplayHelper.dp2px(getContext(), 30);
        int allwidth = QMUIDisplayHelper.getScreenWidth(getContext());
        final int width = allwidth - margin;
        final int height = (int) Math.floor(width / (float) 1.78);
        final float expressViewWidth = QMUIDisplayHelper.px2dp(getContext(), width);
        final float expressViewheight = 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewheight) //期望模板广告view的size,单位dp
                .build();
        TTAdSdk.getAdManager().createAdNative(getActivity()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError——————code:" + code + "----" + "message:" + message);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(TAG, "TTNativeExpressAd");
                for (int i = 0; i < ads.size(); i++) {
                    TTNativeExpressAd ad = ads.get(i);
                    bindAdListener(ad, i);
                    ad.render();
                }
            }
        });

    }

    //穿山甲信息流广告
    private void showFeedAd() {
        // Same slot setup as showBanner, but loads a feed ad; load_post calls it for every post,
        // video or not.
        int margin = QMUIDisplayHelper.dp2px(getContext(), 30);
        int allwidth = QMUIDisplayHelper.getScreenWidth(getContext());
        final int width = allwidth - margin;
        final int height = (int) Math.floor(width / (float) 1.78);
        final float expressViewWidth = QMUIDisplayHelper.px2dp(getContext(), width);
        final float expressViewheight = 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FEED_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewheight) //期望模板广告view的size,单位dp
                .build();
        String TAG = "openseterror";
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError——————code:" + code + "----" + "message:" + message);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(TAG, "onFeedAdLoad");
                for (int i = 0; i < ads.size(); i++) {
                    TTNativeExpressAd ad = ads.get(i);
                    bindAdListener(ad, i);
                    ad.render();
                }
            }
        });

    }

    /**
     * Each successful render empties item_news_ad and adds the new view, so the latest rendered ad
     * replaces any earlier one; failures only log.
     */
    private void bindAdListener(TTNativeExpressAd ad, int itemPosition) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e("ExpressView", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e("ExpressView", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:");
                item_news_ad.removeAllViews();
                item_news_ad.addView(view);
            }
        });
    }

    /**
     * Fetches other posts for post_id, mixes in ad rows with AppUtils.rand_ad_row, prepends them
     * to the grid and loads grid ads 500 ms later. randpost is set even when the answer is empty,
     * in which case the scroll listener skips water_height; an error leaves the grid as it was.
     */
    private void load_rand() {
        mrecyclerViewPost.setVisibility(View.VISIBLE);
        JSONObject user = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        Logger.d("load_post sub:" + post_id);

        OkGo.<JSONObject>get("https://api.example/api/feeds/rand_feeds")
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params("id", post_id)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject ret = response.body();

                        JSONObject data = new JSONObject();
                        JSONArray pdata = new JSONArray();
                        if (ret.containsKey("data")) {
                            data = ret.getJSONObject("data");
                            if (data.containsKey("data")) {
                                pdata = data.getJSONArray("data");
                            }
                        }
                        if(pdata.size()>0){
                            pdata = AppUtils.rand_ad_row(pdata);
                            postAdapter.prepend(pdata);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadGridExpressAd();
                                }
                            }, 500);

                        }

                        randpost = pdata;
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {

                    }
                });
    }

    /**
     * Requests three grid ads, each half of the screen width minus 20 dp; at 1080 px and density 3
     * that is (1080 − 60) / 2 = 510 px, converted to dp.
     */
    private void loadGridExpressAd() {
        int margin = QMUIDisplayHelper.dp2px(getContext(), 20);

        int allwidth = QMUIDisplayHelper.getScreenWidth(getContext());
        final int width = (allwidth - margin)/2;
        final int height = (int) Math.floor(width / (float) 1.78);
        final float expressViewWidth = QMUIDisplayHelper.px2dp(getContext(), width);
        final float expressViewheight = 0;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_GRID_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth, expressViewheight) //期望模板广告view的size,单位dp
                .build();
        String TAG = "openseterror";
        TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError——————code:" + code + "----" + "message:" + message);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(TAG, "onFeedAdLoad GRID"+ads.size());
                for (int i = 0; i < ads.size(); i++) {
                    TTNativeExpressAd ad = ads.get(i);
                    bindGridAdListener(ad, i);
                    ad.render();
                }
            }
        });

    }

    /**
     * A rendered view is added to the grid adapter and kept in adviews; failures only log.
     */
    private void bindGridAdListener(TTNativeExpressAd ad, int itemPosition) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e("ExpressView", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e("ExpressView", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:");

                if (view != null) {
                    // 渲染成功，加入到列表里
                    Log.e("ExpressView", "view not null:");
                    postAdapter.add_adview(view);
                    adviews.add(view);
                }
            }
        });
    }

    /**
     * Fills the view pager with a single WeiboListFragment of hot posts from feeds/feeds, with
     * swiping off.
     */
    private void initPagers() {
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "hot");
                bundle.putInt("index", position);
                bundle.putString("api", "feeds/feeds");
                WeiboListFragment fragment = new WeiboListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        mContentViewPager.setSwipeable(false);
        mContentViewPager.setAdapter(adapter);
        mContentViewPager.setCurrentItem(0, false);

    }

    /**
     * Sizes the player from the cover image before the video is ready: the cover URL with the
     * x-oss-process=image/info query answers with JSON whose ImageWidth.value and
     * ImageHeight.value become videowidth and videoheight, and the height follows the same cap as
     * onPrepared. Example on a 1080 px screen: a 1080×1920 cover gives 1920, capped to 1250. These
     * sizes also decide the fullscreen rotation until onPrepared replaces them.
     */
    private void get_image_info() {

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        Log.e("image_info", post.getString("CoverURL"));
        OkGo.<JSONObject>get(post.getString("CoverURL") + "?x-oss-process=image/info")
                .tag(this)
                .client(builder.build())
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject ret = response.body();
                        Log.e("image_info", post.getString("CoverURL"));
                        Log.e("image_info", ret.toJSONString());
                        ViewGroup.LayoutParams layoutParams = detailPlayer.getLayoutParams();
                        int width = QMUIDisplayHelper.getScreenWidth(getContext());
                        int maxheight = (int) (width * 1.15789473684);

                        videowidth = ret.getJSONObject("ImageWidth").getIntValue("value");
                        videoheight = ret.getJSONObject("ImageHeight").getIntValue("value");
                        float rate = (float) videoheight / videowidth;
                        int video_height = (int) (width * rate);

                        if (video_height > maxheight) {
                            layoutParams.height = maxheight;
                        } else {
                            layoutParams.height = video_height;
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {

                    }
                });
    }

    /**
     * Loads the details for post_id behind a progress dialog. Code 0 means the post is missing and
     * nodatastop shows a notice that leaves the screen. Otherwise the answer replaces post, the
     * view is filled, and the feed ad, the grid and the first comment page are requested;
     * load_data's answer closes this dialog. In either case the content is revealed 800 ms later
     * and the view is counted by add_read_time. A network error only closes the dialog.
     */
    private void load_post(){

        JSONObject user = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        Logger.d("load_post sub:" + post_id);
        showProgress();

        OkGo.<JSONObject>get("https://api.example/api/feeds/details")//
                .tag(this)
                .client(builder.build())
                .headers("token", user.getString("Token"))
                .params("id", post_id)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject ret = response.body();

                        if(ret.getInteger("code") == 0){
                            toast_msg(ret.getString("msg"));
                            nodatastop();
                        }else{
                            post = ret.getJSONObject("data");
                            retdatastr = post.toJSONString();
                            initPostView();
                            if (post.containsKey("VideoURL") && post.get("VideoURL") != null && !post.getString("VideoURL").equals("")) {
                                showFeedAd();
                            } else {
                                showFeedAd();
                            }

                            load_rand();
                            /*加载评论*/
                            Log.d("PutObject rate", "ggg");
                            load_data();
                        }

                        handler.postDelayed(new Runnable() { public void run() {
                            post_content.setVisibility(View.VISIBLE);

                            add_read_time();

                        } }, 800);



                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        hideProgress();
                    }
                });
    }

    /**
     * Works out how tall the grid must be for its rows to fit. Rows split by index parity, even to
     * the left and odd to the right, each adding its measured height plus 10, or 700 plus 10 when
     * no row view is found or the row is an ad. Each column gets 200 more, the taller wins, and it
     * is compared with the last row's bottom plus 200. Example: heights 500, 600, unknown, 550
     * give 510+710+200 = 1420 and 610+560+200 = 1370, so 1420; the grid grows only past 12000.
     */
    private void water_height() {

        int last_pos = randpost.size() - 1;
        JSONObject last = randpost.getJSONObject(last_pos);
        int xy_height = 0;
        LinearLayout item2 = (LinearLayout) mrecyclerViewPost.findViewWithTag("item" + last.getInteger("id"));
        if (item2 != null) {
            Log.d("left_height", "item2 = " + item2.getTop());
            xy_height = item2.getTop() + item2.getHeight();
            xy_height = xy_height + 200;
            Log.d("left_height", "xy_height = " + xy_height);
        }

        int x_height = 0;
        int y_height = 0;
        for (int i = 0; i < randpost.size(); i++) {
            JSONObject item = randpost.getJSONObject(i);
            LinearLayout item1 = null;
            if (item.get("is_ad") == null || !item.containsKey("is_ad")){
                item1 = (LinearLayout) mrecyclerViewPost.findViewWithTag("item" + item.getInteger("id"));
            }

            if (item1 != null) {
                if (i % 2 == 0) {
                    x_height = x_height + item1.getHeight();
                    x_height += 10;
                } else {
                    y_height = y_height + item1.getHeight();
                    y_height += 10;
                }
                continue;
            } else {
                if (i % 2 == 0) {
                    x_height = x_height + 700;
                    x_height += 10;
                } else {
                    y_height = y_height + 700;
                    y_height += 10;
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = mrecyclerViewPost.getLayoutParams();
        x_height += 200;
        y_height += 200;

        int wheight = x_height > y_height ? x_height : y_height;
        Log.d("left_height", "wheight = " + wheight);
        wheight = wheight > xy_height ? wheight : xy_height;
        Log.d("left_height", "px2 = " + 12000);
        target_height = wheight;
        if (wheight > 12000) {
            layoutParams.height = wheight;
        }


    }
    /**
     * OSS client set by init_aliyunoss; getVideoinfo needs it.
     */
    private OSS oss;
    /**
     * Builds the OSS client, which gets temporary credentials from the ststoken endpoint through
     * OSSAuthCredentialsProvider.
     */
    private void init_aliyunoss() {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://api.example/api/feeds/ststoken");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        oss = new OSSClient(getActivity().getApplicationContext(), "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider);
    }

    /**
     * Turns VideoURL into an object key by removing the bucket URL prefix, sends a HEAD request
     * and logs the object's size and content type. waitUntilFinished blocks the calling thread
     * until the request ends; init_aliyunoss must run first.
     */
    private void getVideoinfo() {

        String objectKey = post.getString("VideoURL").replace("http://media-bucket.example/", "");
        // 创建HeadObjectRequest对象
        HeadObjectRequest head = new HeadObjectRequest("media-bucket", objectKey);
        // 异步执行，并等待完成
        OSSAsyncTask task = oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                result.getMetadata().getRawMetadata();
                Log.d("headObject", "object Size: " + result.getMetadata().getContentLength());
                Log.d("headObject", "object Content Type: " + result.getMetadata().getContentType());
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client exception
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
        task.waitUntilFinished();


    }

    /**
     * Fills the page from post. Author name, view count, avatar, follow button and VIP icon are
     * set only when post.users exists; the avatar loads only when non-empty, and the icon shows
     * only for viptime 1. A non-empty VideoURL shows the player; picurl drives the image banner
     * only when VideoURL is missing or null, so an empty VideoURL shows neither. The four counters
     * are redrawn last.
     */
    private void initPostView() {

        if (post.get("users") != null) {
            JSONObject user = post.getJSONObject("users");
            username.setText(user.getString("username"));
            viewcount.setText(AppUtils.get_number(post.getIntValue("views")));
            if (user.get("avatar") != null && !user.getString("avatar").equals("")) {
                Picasso.get().load(user.getString("avatar")).placeholder(R.mipmap.avatar).into(logo);
            }
            int followcount = post.getInteger("follow_count");
            user_follow(btn_follow, followcount);
            int viptime = user.getInteger("viptime");
            if (viptime == 1) {
                iconv.setVisibility(View.VISIBLE);
            } else {
                iconv.setVisibility(View.GONE);
            }
        }

        post_title2.setContent(post.getString("content"));
        post_title2.setLinkClickListener(linkClickListener);
        postc_id.setText("编号ID: " + post_id);
        postc_id.setVisibility(View.VISIBLE);

        if (post.containsKey("VideoURL") && post.get("VideoURL") != null && !post.getString("VideoURL").equals("")) {
            detailPlayer.setVisibility(View.VISIBLE);
            initViedo();
            get_image_info();
        }
        if (post.get("VideoURL") == null) {
            if (post.containsKey("picurl") && post.getJSONArray("picurl") != null) {
                if (post.getJSONArray("picurl").size() > 0) {
                    init_banner(post.getJSONArray("picurl"));
                }
            }
        }


        post_collection();
        post_commentcount();
        post_faved();
        post_stick();
    }





    /**
     * Lays out image thumbnails three per row: width (screen − 41 dp) / 3 and height width ×
     * 1.15789473684. Example at 1080 px and density 3: (1080 − 123) / 3 = 319 wide and 369 high. A
     * tap opens the viewer at that image's index, captured in pos.
     */
    private void init_postimages(JSONArray images) {
        post_images.removeAllViews();
        post_images.setVisibility(View.VISIBLE);
        int width = QMUIDisplayHelper.getScreenWidth(getContext());
        width = width - QMUIDisplayHelper.dp2px(getContext(), 41);
        width = width / 3;

        for (int i = 0; i < images.size(); i++) {
            final int pos = i;
            String image = images.getString(pos);
            QMUIRadiusImageView imageView = new QMUIRadiusImageView(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, (int) (width * 1.15789473684));
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setBorderWidth(0);
            Picasso.get().load(image).placeholder(R.mipmap.piccover).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open_gallery(imageView, pos);
                }
            });
            post_images.addView(imageView);
        }
    }

    /**
     * Shows the images in a banner as tall as screen width × 1.15789473684, one DataBean per URL;
     * the banner is tied to this fragment's lifecycle, and a tap opens the viewer at that
     * position.
     */
    private void init_banner(JSONArray m_images) {

        banner.getLayoutParams().height = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) * 1.15789473684);
        banner.setVisibility(View.VISIBLE);
        List<DataBean> mDatas = new ArrayList<>();
        for (int i =0; i < m_images.size(); i++) {
            String image = m_images.getString(i);
            Log.e("init_banner", "mod = " +image);
            mDatas.add(new DataBean(image, null,1));

        }

        int img_width = QMUIDisplayHelper.getScreenWidth(getContext());
        int img_height_dp = QMUIDisplayHelper.px2dp(getContext(), img_width);

        banner.setAdapter(new BannerImageAdapter<DataBean>(mDatas) {
            @Override
            public void onBindView(BannerImageHolder holder, DataBean data, int position, int size) {
                Picasso.get().load(data.imageUrl).placeholder(R.mipmap.videocover).into(holder.imageView);
            }
        })
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(getContext()));
        banner.setOnBannerListener((bannerData, position) -> {

            Log.e("ImageAdapter", "mod = " +position);
            open_gallery(banner, position);
        });
    }

    /**
     * Paints a follow button: is_collection above 0 gives the followed style (outlined, white
     * fill), anything else the theme-filled unfollowed style. The work runs on the UI thread, so
     * any thread may call it, but the fragment must be attached because getActivity is used.
     */
    public void user_follow(QMUIRoundButton btn, int is_collection) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(is_collection>0){
                    btn.setText("已关注");
                    btn.setTextColor(getActivity().getResources().getColor(R.color.colorTxt));
                    QMUIRoundButtonDrawable QMUIRoundButtonDrawable_background = (QMUIRoundButtonDrawable) btn.getBackground();
                    QMUIRoundButtonDrawable_background.setStrokeData(1, ColorStateList.valueOf(getActivity().getResources().getColor(R.color.colordis)));
                    QMUIRoundButtonDrawable_background.setColor(getActivity().getResources().getColor(R.color.white));
                }else{
                    btn.setText("未关注");
                    btn.setTextColor(getActivity().getResources().getColor(R.color.white));
                    QMUIRoundButtonDrawable QMUIRoundButtonDrawable_background = (QMUIRoundButtonDrawable) btn.getBackground();
                    QMUIRoundButtonDrawable_background.setStrokeData(1, ColorStateList.valueOf(getActivity().getResources().getColor(R.color.colorTheme)));
                    QMUIRoundButtonDrawable_background.setColor(getActivity().getResources().getColor(R.color.colorTheme));
                }
            }
        });

    }

    /**
     * Shows shares as the collect count and colours both collect icons and the count by
     * toutiao_like_count.
     */
    private void post_collection(){
        int collection = post.getInteger("shares");
        collectioncount.setText(String.valueOf(collection));
        if (post.getIntValue("toutiao_like_count") > 0) {
            int active = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            collectionicon.setText(R.string.collectionon);
            collectionicon.setTextColor(active);
            collectionicon2.setText(R.string.collectionon);
            collectionicon2.setTextColor(active);
            collectioncount.setTextColor(active);
        } else {
            int disavtive = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            collectionicon.setText(R.string.collection);
            collectionicon.setTextColor(disavtive);
            collectionicon2.setText(R.string.collection);
            collectionicon2.setTextColor(disavtive);
            collectioncount.setTextColor(disavtive);
        }
    }

    /**
     * Shows likes and colours the like icon, its count and shareicon by flower_like_count, so
     * shareicon mirrors the like state.
     */
    private void post_faved(){
        int faved_count = post.getInteger("likes");
        favedount.setText(String.valueOf(faved_count));
        if (post.getIntValue("flower_like_count") > 0) {
            int active = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            favedicon.setText(R.string.voteron);
            favedicon.setTextColor(active);
            favedount.setTextColor(active);
            shareicon.setText(R.string.voteron);
            shareicon.setTextColor(active);
        } else {
            int disavtive = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            favedicon.setText(R.string.voter);
            favedicon.setTextColor(disavtive);
            favedount.setTextColor(disavtive);
            shareicon.setText(R.string.voter);
            shareicon.setTextColor(disavtive);
        }
    }

    /**
     * Shows the comment count in the text and in the badge; a count of 0 hides the badge and uses
     * the inactive colour.
     */
    private void post_commentcount() {
        int comment_count = post.getInteger("comments");
        commentount.setText(String.valueOf(comment_count));

        int show_count = post.getIntValue("comments");
        if(show_count>0){
            cbadge.setBadgeNumber(show_count);
        }else{
            cbadge.hide(false);
        }

        post.getIntValue("comment_count");
        if (show_count > 0) {
            int active = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            commenticon.setTextColor(active);
            commentount.setTextColor(active);
        } else {
            int disavtive = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            commenticon.setTextColor(disavtive);
            commentount.setTextColor(disavtive);
        }
    }

    /**
     * 请求数据
     **/
    private void load_data() {

        // Loads one comment page for the current orderby; nothing happens while ajaxing is set or
        // after the last page (nopost). The page number is offset + 1 and 3 rows are asked for,
        // while the paging checks use the server's per_page. Example: per_page 3, total 10, 3
        // rows: the more button shows, nopost stays 0 and offset becomes 1; a page of 2 rows sets
        // nopost.
        if (ajaxing == 1) return;
        if(nopost == 1 ) return;
        userinfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);

        // The sort and offset as sent, so stale_reload can tell whether the answer still matches.
        final String req_orderby = orderby;
        final int req_offset = offset;
        // Each answer here closes the dialog, on page 1 also the one load_post opened.
        final boolean req_dialog = offset == 0;
        ajaxstart();
        OkGo.<JSONObject>get("https://api.example/api/feeds/comment_list?kk=1")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("id", post_id)
                .params("type", 3)
                .params("pagesize", 3)
                .params("orderby", orderby)
                .params("page", offset + 1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        console_debug(response.body());
                        JSONObject ret = response.body();

                        JSONObject data = new JSONObject();
                        JSONArray pdata = new JSONArray();
                        if (ret.containsKey("data")) {
                            data = ret.getJSONObject("data");
                            if (data.containsKey("data")) {
                                pdata = data.getJSONArray("data");
                            }
                        }
                        // pagesize follows the server's per_page, so the short-page test below
                        // uses the real page length.
                        pagesize = data.getIntValue("per_page");
                        int total = data.getIntValue("total");
                        // More comments than fit on one page reveal btn_more, which opens the full
                        // list.
                        if(total>pagesize){
                            btn_more.setVisibility(View.VISIBLE);
                        }else{
                            btn_more.setVisibility(View.GONE);
                        }

                        if(pdata.size()<pagesize)  nopost = 1;


                        // offset is still the page just loaded here, because ajaxstop advances it
                        // only afterwards; page 1 replaces the list through prepend or shows
                        // nodata, later pages append.
                        if (offset > 0) {
                            mAdapter.append(pdata);

                        } else {
                            if(pdata.size()>0){
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nodata.setVisibility(View.GONE);
                                mAdapter.prepend(pdata);
                            }else{
                                mRecyclerView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        hideProgress();
                        ajaxstop();
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        hideProgress();
                        errorstop();
                    }
                });
    }

    /**
     * A page asked for under an order or offset that has since changed is dropped: its dialog or
     * load-more is closed and the current state loads instead. Same as SVideoCommentsFragment's.
     */
    private boolean stale_reload(String req_orderby, int req_offset, boolean req_dialog) {
        // Example: page 2 (offset 1) is in flight when a tab resets offset to 0, and the tab's own
        // load_data returned at the ajaxing check. When the answer arrives, 1 differs from 0, so
        // load-more is finished, ajaxing cleared and page 1 of the new sort requested.
        if (req_orderby.equals(orderby) && req_offset == offset) {
            return false;
        }
        ajaxing = 0;
        if (req_dialog) {
            hideProgress();
        } else {
            refreshLayout.finishLoadMore(500);
        }
        load_data();
        return true;
    }

    /**
     * Creates a new loading dialog and keeps only the latest one in tipDialog, so hideProgress
     * closes just that one; it must run before hideProgress, which calls dismiss without a null
     * check.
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
     * Marks a comment request as running; only a first page after a tab change (refresh 0) opens
     * its own dialog, as the initial load relies on load_post's.
     */
    private void ajaxstart() {

        ajaxing = 1;
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    /**
     * Ends a failed page without advancing offset. On page 1 the list is hidden and load-more
     * closed; refresh 1 finishes the refresh animation, otherwise the dialog closes. Later pages
     * end load-more with no more data.
     */
    private void errorstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            } else {
                hideProgress();
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Called when the detail answer has code 0. On a first load it closes the dialog and shows a
     * notice whose button leaves this screen; otherwise load-more ends with no more data.
     */
    private void nodatastop() {

        ajaxing = 0;
        if (offset == 0) {
            hideProgress();

            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该文章不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();

        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Ends a successful page and advances offset, so offset counts loaded pages. On page 1 a tab's
     * dialog closes (refresh 0) and a short page disables load-more; later pages finish load-more
     * with or without more data.
     */
    private void ajaxstop() {

        ajaxing = 0;
        if (offset == 0) {
            if (refresh == 0) {
                hideProgress();
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);

            }
        } else {
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        offset+=1;
    }



}
