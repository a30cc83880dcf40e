/*
 * Shows one post's detail screen. It reads the post and its id from the arguments, fetches the
 * full post, and fills the header, the counters, an optional video player and a bundled HTML page
 * that pulls the post body over a JavaScript bridge. It then pages comments and related posts into
 * two lists inside the outer scroll view. Like, collect, follow and comment-like taps change the
 * local post and the view before one request is sent. The int ajaxing lets only one toggle,
 * comment post or comment-page load run at a time. EventBus messages keep follow state, comment
 * likes, reply counts and video pause in step.
 */
package com.lorrono.tata.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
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
import com.qmuiteam.qmui.widget.webview.QMUIBridgeWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewBridgeHandler;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.CommonHeaderActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.adapter.ToutiaoRelateAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.common.view.SampleVideo;
import com.lorrono.tata.view.IconView;
import com.lorrono.tata.view.QDWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Members called here but not defined here, such as toLogin, startFragment, popBackStack,
 * toast_msg, console_debug, open_photos and cfc_upadte, are inherited from BaseFragment. Every
 * counter and flag on screen is read back from the post object after each change.
 */
public class ToutiaoDetialFragment extends BaseFragment {
    /**
     * ajaxing is 1 while a dofaved, add_topic or load_data request is out. pagesize is replaced by
     * the server's per_page. offset counts comment pages already loaded, so the next request asks
     * for page offset+1. nopost becomes 1 once a page comes back short. refresh stays 1 until the
     * first tab switch and decides whether a first-page load shows the tip dialog.
     */
    private int ajaxing=0,pagesize=20,offset=0,nopost=0,refresh=1;
    /**
     * post_id is sent to the details and comment_list requests. ad_loading is 1 from a reward-ad
     * request until it fails or the ad closes. TAB_COUNT is overwritten with the number of tabs in
     * initTabs.
     */
    private int is_collection=0,post_id=0,ad_loading =0,TAB_COUNT=3;
    /**
     * Rebuilt before each request with 2000 ms read, write and connect timeouts, then passed to
     * OkGo as that request's client.
     */
    private OkHttpClient.Builder builder;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerViewRelate)
    RecyclerView recyclerViewRelate;
    @BindView(R.id.nodata)
    LinearLayout nodata;
    @BindView(R.id.post_title)
    TextView post_title;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.viewcount)
    TextView viewcount;
    @BindView(R.id.btn_follow)
    QMUIRoundButton btn_follow;
    @BindView(R.id.logo)
    QMUIRadiusImageView logo;
    @BindView(R.id.iconv)
    ImageView iconv;
    @BindView(R.id.post_scorll)
    ScrollView post_scorll;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.post_content)
    LinearLayout post_content;
    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;
    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;
    @BindView(R.id.commenticon)
    IconView commenticon;
    @BindView(R.id.commentount)
    TextView commentount;
    @BindView(R.id.collectioncount)
    TextView collectioncount;

    @BindView(R.id.favedicon)
    IconView favedicon;
    @BindView(R.id.shareicon)
    IconView shareicon;
    @BindView(R.id.favedount)
    TextView favedount;
    @BindView(R.id.collectionicon2)
    IconView collectionicon2;

    @BindView(R.id.moreicon)
    IconView moreicon;

    @BindView(R.id.collectionicon)
    IconView collectionicon;
    @BindView(R.id.favediv)
    LinearLayout favediv;
    @BindView(R.id.collectiondiv)
    LinearLayout collectiondiv;
    @BindView(R.id.commenticons)
    LinearLayout commenticons;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    @BindView(R.id.item_news_ad)
    LinearLayout item_news_ad;

    @BindView(R.id.detail_player)
    SampleVideo detailPlayer;
    @BindView(R.id.webview_container)
    QMUIWebViewContainer mWebViewContainer;
    @BindView(R.id.reward_video)
    LinearLayout reward_video;
    protected QDWebView mWebView;
    private CommentItemSingleAdapter mAdapter;
    private ToutiaoRelateAdapter ReAdapter;

    /**
     * Used only to reveal the post content 500 ms after the details reply.
     */
    private Handler handler=new Handler();
    /**
     * Tab definitions built in initTabs. Each entry's type is the order clause sent for that tab
     * and is looked up by tab index.
     */
    private JSONArray newsterm;
    /**
     * Starts equal to the first tab's type, so selecting tab 0 in initTabs sends no request.
     * load_data sends this value as the orderby parameter.
     */
    private String orderby="likestime desc,id desc";
    /**
     * Starts as the parsed post argument and is replaced by the details reply in load_post. The
     * toggle methods change its counter and flag fields in place before the view helpers read them
     * back.
     */
    private JSONObject post;
    /**
     * Last user record read through AppUtils.get_user_info. An empty Token is treated as logged
     * out at every check.
     */
    private JSONObject userinfo;
    /**
     * JSON text of the loaded post, returned to the HTML page when the page sends load_post.
     */
    private String retdatastr;
    /**
     * Badge on the comment icons that shows the comment total and is hidden at zero.
     */
    private Badge cbadge;
    private Bitmap imagepath;
    /**
     * The newest comment popup. add_topic and the popup's cancel button dismiss it through this
     * field.
     */
    private QMUIFullScreenPopup mNormalPopup;
    /**
     * Created in initViedo only when the post has a video. Uses outside initViedo either check it
     * for null or run only once isPlay is set.
     */
    private OrientationUtils orientationUtils;
    /**
     * isPlay becomes true once the video is prepared and gates player release and rotation
     * handling. isPause tracks pauses from onPause events and from reward ads.
     */
    private boolean isPlay;
    private boolean isPause;
    private QMUITipDialog tipDialog;
    /**
     * Pixel size recorded when the video is prepared. Both stay 0 until then, so the fullscreen
     * button does not rotate before playback starts.
     */
    private int videowidth=0,videoheight=0;
    private TTRewardVideoAd mttRewardVideoAd;
    private static final String TAG = "reward video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets this fragment's result, code -1 with a postlist=load extra, before anything loads.
        Intent intent =new Intent();
        intent.putExtra("postlist","load");
        setFragmentResult(-1 ,intent);
        // post comes from a JSON string argument and post_id from an int argument. onCreateView
        // reads post's id, so the post argument must be present even though the full record is
        // fetched again by post_id.
        Bundle args =getArguments();
        System.out.println(args);
        if(args !=null){
            if(args.containsKey("post")){
                post = JSON.parseObject(args.getString("post"));
            }
            if(args.containsKey("post_id")){
                post_id = args.getInt("post_id");
            }
        }
        // Pairs with the unregister in onDestroy. Between the two, onMessageEvent receives bus
        // events on the main thread.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //释放所有
        if (isPlay) {
            // The player is released only if playback reached onPrepared. A post without a videoId
            // never sets isPlay.
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        // Child views are removed before destroy. Both fields are then nulled, so a late resize
        // message, which checks the container for null, does nothing.
        if(mWebView!=null){
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView=null;
        if(mWebViewContainer!=null){
            mWebViewContainer.removeAllViews();
            mWebViewContainer.destroy();
        }
        mWebViewContainer=null;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // Only a playing, unpaused video reacts to rotation. The player uses orientationUtils
            // to enter or leave fullscreen.
            detailPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
        }

    }
    @Override
    public void onBackPressed() {
        // Rotation is undone first. If GSYVideoManager closes a fullscreen player window, back is
        // consumed there and the fragment stays.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(getContext())) {
            return;
        }
        super.onBackPressed();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {//接收消息
        // Each message is routed by its event_type. The type strings are distinct, so at most one
        // branch runs per message. Branches that read post expect load_post to have filled it,
        // including its users object.
        JSONObject message=event.message;
        console_debug(message);
        String act=message.getString("event_type");
        if(act.equals("user_follow_update")){
            int api_id=message.getInteger("id");
            int faved_status=message.getInteger("faved_status");
            // Only follow changes for this post's author apply. follow_count doubles as this
            // screen's followed flag.
            if(api_id==post.getJSONObject("users").getInteger("uid")) {
                post.put("follow_count",faved_status);
                user_follow(btn_follow, faved_status);
            }
        }
        if(act.equals("comment_faved_update")){
            // Comment rows are tagged faved plus the comment id and carry their adapter position
            // under R.id.status. A row that is not currently bound is not found, and the update is
            // skipped.
            LinearLayout faved=mRecyclerView.findViewWithTag("faved"+message.getInteger("id"));
            if(faved!=null){
                int p=(int)faved.getTag(R.id.status);
                mAdapter.voter_change(message.getInteger("faved_status"),p);
            }
        }
        if(act.equals("toutiao_comment_update")){
            // A comment's reply counter is found by the tag reply plus the id, with its position
            // under R.id.pos. The post total rises by one whether or not the row is found, e.g. 4
            // becomes 5.
            TextView replycount=mRecyclerView.findViewWithTag("reply"+message.getInteger("id"));
            if(replycount!=null){
                int pos=(int)replycount.getTag(R.id.pos);
                mAdapter.add_replycount(pos);
            }
            int sh=post.getInteger("comments")+1;
            post.put("comments",sh);
            post.put("comment_count",1);
            post_commentcount();
        }
        // onPause and onResume events pause or resume the current player and set isPause, which
        // onConfigurationChanged and loadReward read.
        if(act.equals("onPause")) {
            detailPlayer.getCurrentPlayer().onVideoPause();
            isPause=true;
        }
        if(act.equals("onResume")) {
            detailPlayer.getCurrentPlayer().onVideoResume(false);
            isPause=false;
        }
        // Builds the reading-reward request for this post and the user in the userinfo field, then
        // passes it to cfc_upadte. userinfo must already have been read by an earlier toggle or
        // page load.
        if(act.equals("cfc_read")){
            JSONObject param= new JSONObject();
            param.put("relate_object",post.getInteger("id"));
            param.put("type",18);
            param.put("process",1);
            param.put("name","阅读奖励");
            param.put("callback",1);
            param.put("uid",userinfo.getInteger("id"));
            cfc_upadte(param);
        }
    }

    @Override
    protected View onCreateView() {
        // Light status bar mode is set, and the body is padded at the top by the status bar height
        // so content starts below it.
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.toutiaodetial_fragment, null);
        ButterKnife.bind(this, root);
        final View mask = root.findViewById(R.id.body);
        mask.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        // The badge starts at zero and hidden. post_commentcount shows it once the comment total
        // is known.
        cbadge=new QBadgeView(getContext()).bindTarget(commenticons).setBadgeNumber(0);
        cbadge.setBadgeGravity(Gravity.START|Gravity.TOP);//显示在左上角
        cbadge.setGravityOffset(35, 0, true); //设置偏移位置
        cbadge.hide(false);
        // read_history needs the post argument. load_post runs last because its reply calls
        // initPostView and load_data, which use the views, tabs and adapters set up just above.
        read_history(post.getIntValue("id"));
        initTopBar();
        initTabs();
        setRefreshHeader();
        initEvent();
        load_post();
        return root;
    }
    /**
     * Keeps a JSON array of opened post ids in preferences under post_history. An id already
     * present leaves the array as is, and a new one is appended, e.g. [3,7] with 9 becomes
     * [3,7,9]. The array is written back either way.
     */
    private void read_history(int postid){
        JSONArray posts=AppUtils.get_prefs_array("post_history");
        boolean whr=false;
        for (int i=0;i<posts.size();i++){
             if(postid==posts.getIntValue(i)){
                 whr=true;
             }
        }
        if(!whr){
            posts.fluentAdd(postid);
        }
        // 存入数据
        PreferenceUtils.setString("post_history",posts.toJSONString());
    }
    private void initEvent(){
        // Opens a top-level comment box: pid 0, no addressee name and reply user 0.
        reply_filed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(v,0,"",0);

            }
        });
        commenticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the outer scroll view to the bottom of the tab strip, where the comment
                // list begins.
                post_scorll.scrollTo(0, mTabSegment.getBottom());
            }
        });
        // Both collection controls run the same docollection toggle.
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
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofollow();
            }
        });
        moreicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebPageModule.class);
                // Opens the bundled report page in WebPageModule. No post data is passed with it.
                intent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                startActivity(intent);
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUser(post.getJSONObject("users").getInteger("uid"),post.getJSONObject("users").getString("username"));

            }
        });
        // loadReward pauses a playing video before requesting the ad.
        reward_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReward();
            }
        });
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUser(post.getJSONObject("users").getInteger("uid"),post.getJSONObject("users").getString("username"));
            }
        });
        // The share icon runs the like toggle, and post_faved draws it with the like glyph.
        shareicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofavediv();
            }
        });


    }
    /**
     * Opens the user center with the author's id and name as user_id and user_name.
     */
    private  void toUser(int user_id,String user_name){
        Bundle ubundle=new Bundle();
        ubundle.putInt("user_id",user_id);
        ubundle.putString("user_name",user_name);
        UserCenterFragment user_center_fragment=new UserCenterFragment();
        user_center_fragment.setArguments(ubundle);
        startFragment(user_center_fragment);
    }
    /**
     * A logged-out user is sent to login and nothing changes. Otherwise follow_count flips between
     * 1 and 0 and the button is restyled before the request, e.g. 2 counts as followed and becomes
     * 0. The request sends the author's uid.
     */
    private void dofollow(){
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        JSONObject param= new JSONObject();
        param.put("type",1);
        param.put("api","users/follow");
        param.put("id",post.getJSONObject("users").getInteger("uid"));
        int stat =1;
        if( post.getInteger("follow_count") >0){
            stat =0;
        }
        post.put("follow_count",stat);
        user_follow(btn_follow,stat);
        dofaved(param);

    }
    /**
     * Toggles the collected flag toutiao_like_count and moves shares with it, e.g. flag 0 with
     * shares 5 becomes flag 1 with shares 6. post_collection redraws before the request is sent.
     */
    private void docollection(){
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        JSONObject param= new JSONObject();
        param.put("type",1);
        param.put("api","video/Collection");
        param.put("id",post.getInteger("id"));
        int collection_stat=post.getInteger("toutiao_like_count");
        int sh=post.getInteger("shares");
        int stat =1;
        if(collection_stat>0){
            stat =0;
        }
        post.put("toutiao_like_count",stat);
        if(stat>0){
            sh++;
        }else {
            sh--;
        }
        post.put("shares",sh);
        console_debug(post);
        post_collection();
        dofaved(param);
    }
    /**
     * Same pattern for likes: flower_like_count is the liked flag and likes the count, e.g. flag 1
     * with likes 10 becomes flag 0 with likes 9.
     */
    private void dofavediv(){
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        JSONObject param= new JSONObject();
        param.put("type",1);
        param.put("api","video/Fabulous");
        param.put("id",post.getInteger("id"));
        int like_stat=post.getInteger("flower_like_count");
        int sh=post.getInteger("likes");
        int stat =1;
        if(like_stat >0){
            stat =0;
        }
        post.put("flower_like_count",stat );
        if(stat>0){
            sh++;
        }else {
            sh--;
        }
        post.put("likes",sh);
        post_faved();
        dofaved(param);
    }
    /**
     * Sends a GET to the api path in param with the token header, the id as both fid and id, and
     * type read back as a string. While ajaxing is 1 it returns at once without sending.
     */
    private void dofaved(JSONObject param){
        if(ajaxing==1)return;
        String t=param.getString("type");
        ajaxing=1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        console_debug(param);
        Log.e("getItemViewType","mod:https://news-app.example/api/"+param.getString("api"));
        OkGo.<JSONObject>get("https://news-app.example/api/"+param.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid",param.getInteger("id"))
                .params("id",param.getInteger("id"))
                .params("type",t)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing=0;
                        console_debug(response.body());
                        JSONObject dats=response.body();
                        // Only code 200 counts as success, and any other code toasts the server's
                        // msg. A successful follow also posts follow_update on the bus for other
                        // screens.
                        if(dats.getIntValue("code") ==200) {
                            if(param.getString("api").equals("users/follow")){
                                JSONObject info =new JSONObject();
                                info.put("event_type","follow_update");
                                EventBus.getDefault().post(new MessageEvent(info));
                            }
                        }else {
                            Toast.makeText(getContext(), dats.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // A transport error only clears the busy flag, and the view keeps the
                        // toggled state.
                        ajaxing=0;
                    }
                });
    }
    /**
     * Posts a comment on this post: the content, pid of the parent comment (0 for top level) and
     * ruid of the addressed user. A logged-out user is sent to login. Text equal to the last
     * successfully posted text, kept in preferences, is refused with a toast before any request.
     */
    private void add_topic(String content,int pid,int ruid){
        userinfo = AppUtils.get_user_info();
        if(userinfo.getString("Token").isEmpty()){
            toLogin();
            return;
        }
        Date now_date = new Date(System.currentTimeMillis());
        String lastreplytime=PreferenceUtils.getString("lastreplytime","");
        long l=0;
        if(!lastreplytime.isEmpty()) {
            long qt = now_date.getTime();
            long lt=Long.parseLong(lastreplytime);
            l = (qt - lt) / 3600;
        }
        String lastreplyct=PreferenceUtils.getString("lastreplyct","");
        if(!lastreplyct.isEmpty()&&lastreplyct.equals(content)){
            Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The duplicate check runs before the busy flag, so a refused duplicate never sets
        // ajaxing.
        if(ajaxing==1)return ;
        ajaxing =1;
        builder=new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        showProgress();
        OkGo.<JSONObject>post("https://news-app.example/api/toutiao/comment")
                .tag(this)
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("fid",post.getInteger("id"))
                .params("reply_user",ruid)
                .params("content",content)
                .params("pid",pid)
                .params("type",1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        JSONObject dats = response.body();
                        // Only code 200 updates the list. At 0 comments the list was hidden behind
                        // nodata, so it is shown and the rows are prepended. Otherwise a reply
                        // goes under the bound row tagged parent plus pid, at its R.id.pos
                        // position. A top-level comment is inserted from the first returned row.
                        if (dats.getIntValue("code") == 200) {
                            int sh=post.getInteger("comments");
                            JSONArray comment=dats.getJSONObject("data").getJSONArray("data");
                            if(sh==0) {
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(comment);
                            }else {
                                // If the parent row is not bound, nothing is added to the list,
                                // but the total still rises below.
                                if(pid!=0) {
                                    LinearLayout parent = mRecyclerView.findViewWithTag("parent"+pid);
                                    if (parent != null) {
                                        int pos =(int)parent.getTag(R.id.pos);
                                        mAdapter.addsubcomment(comment,pos);
                                    }
                                }else {
                                    mAdapter.insert(comment.getJSONObject(0));
                                }

                            }
                            // The total grows from the local count, e.g. 0 becomes 1, and
                            // comment_count is set to 1. The popup closes, and the time and text
                            // are saved for the next duplicate check.
                            sh++;
                            post.put("comments",sh);
                            post.put("comment_count",1);
                            post_commentcount();
                            Toast.makeText(getContext(), dats.getString("msg"), Toast.LENGTH_SHORT).show();
                            mNormalPopup.dismiss();
                            PreferenceUtils.setString("lastreplytime",""+new Date(System.currentTimeMillis()).getTime());
                            PreferenceUtils.setString("lastreplyct",content);
                        } else {
                            Toast.makeText(getContext(), dats.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }
                });
    }
    private void addComment(View v,int pid,String username,int ruid){
        FrameLayout root = new FrameLayout(getContext());
        root.setFitsSystemWindows(true);

        View popup_view=View.inflate(getContext(), R.layout.comment_reply_box, null);
        QMUILinearLayout rcontent = popup_view.findViewById(R.id.layout_search);
        EditText msg=popup_view.findViewById(R.id.msg);
        TextView  btn_cancel=popup_view.findViewById(R.id.btn_cancel);
        TextView btn_fabu=popup_view.findViewById(R.id.btn_fabu);
        if(username.isEmpty()){
            msg.setHint("请输入评论内容");
        }else {
            msg.setHint("@"+username);
        }
        rcontent.setRadius(20);
        root.addView(popup_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with both sides tied to the parent stretches the box across the popup. With a
        // 0 dp margin it sits flush against the bottom.
        ConstraintLayout.LayoutParams popup_layout = new ConstraintLayout.LayoutParams( 0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        int margin = QMUIDisplayHelper.dp2px(getContext(), 0);
        popup_layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        popup_layout.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        popup_layout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        popup_layout.leftMargin = margin;
        popup_layout.rightMargin = margin;
        popup_layout.bottomMargin = margin;
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalPopup.dismiss();
            }
        });
        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here a logged-out user only gets a toast, not the login screen. Empty text is
                // also refused before add_topic.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()) {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                String mcontent = msg.getText().toString();
                if (mcontent.isEmpty()) {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                add_topic(mcontent, pid,ruid);
            }
        });
        // Reassigned on every call, so the cancel button and add_topic reach only the newest
        // popup.
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup.addView(root, popup_layout)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                })
                .onDismiss(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .show(v);
    }
    /**
     * Builds one tab per newsterm entry with 16 dp text. A tab's index maps back to its entry,
     * whose type is the order clause for comment_list.
     */
    private void initTabs() {
        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        int textsize=QMUIDisplayHelper.dp2px(getContext(),16);
        tabBuilder.setTextSize(textsize,textsize);
        tabBuilder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        newsterm = JSON.parseArray("[{'is_follow':1,'type':'likestime desc,id desc','name':'评论'},{'is_tuijian':1,'type':'id desc','name':'最新'},{'is_tuijian':1,'type':'likes desc,id desc','name':'热门'}]");
        for(int i=0;i<newsterm.size();i++) {
            mTabSegment.addTab(tabBuilder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }
        TAB_COUNT = newsterm.size();
        int space = QMUIDisplayHelper.dp2px(getContext(), 25);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 3), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        // A different order resets paging (offset 0, nopost 0), sets refresh to 0 so the first
        // page shows the dialog, clears no-more-data and reloads. Picking the current order does
        // nothing. If a page is still out, load_data returns and stale_reload reloads when that
        // reply arrives.
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                Logger.d("onTabSelected sub:" + index);
                String t=newsterm.getJSONObject(index).getString("type");
                if(!t.equals(orderby)){
                    orderby=t;
                    offset=0;
                    nopost=0;
                    refresh=0;
                    refreshLayout.setNoMoreData(false);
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
        // Tab 0's type equals the initial orderby, so this sends nothing. The first page comes
        // from load_post's reply.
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
     * Shows a grid of share targets tagged 0 to 5. The share-reward request is built first from
     * the userinfo field, so userinfo must already be loaded.
     */
    private void showShareBottomSheetGrid() {
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(getActivity());
        JSONObject param= new JSONObject();
        param.put("relate_object",0);
        param.put("type",2);
        param.put("process",1);
        param.put("name","分享奖励");
        param.put("callback",1);
        param.put("uid",userinfo.getInteger("id"));
        builder
                .addItem(R.mipmap.wx, "微信好友", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.wxcircle, "微信朋友圈", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qq, "QQ好友", 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qzone, "QQ空间", 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.copy, "复制链接", 4, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.mipmap.jubao, "举报", 5, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .setAddCancelBtn(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()));
        // Tags 0 to 3 share the post as a web page with excerpt, title, url and img. The QQ target
        // takes the link through setTitleUrl, and the QZone target gets both setUrl and
        // setTitleUrl. Tag 4 copies the url to the clipboard, and tag 5 only shows a toast.
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        int tag = (int) itemView.getTag();
                        switch (tag) {
                            case 0: {
                                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                platform.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap hashMap) {
                                    // After a completed share the callback sleeps three seconds on
                                    // its calling thread, then sends the reward request. Errors
                                    // and cancels do nothing.
                                    try {
                                        Thread.sleep(3000) ;
                                        cfc_upadte(param);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {

                                    }
                                } );
                                platform.share(sp);
                            }
                            break;
                            case 1: {
                                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                platform.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap hashMap) {
                                        try {
                                            Thread.sleep(3000) ;
                                            cfc_upadte(param);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {

                                    }
                                } );
                                // 执行图文分享
                                platform.share(sp);
                            }
                            break;

                            case 2: {
                                Platform platform2 = ShareSDK.getPlatform(QQ.NAME);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setTitleUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                platform2.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap hashMap) {
                                        try {
                                            Thread.sleep(3000) ;
                                            cfc_upadte(param);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {

                                    }
                                } );
                                // 执行图文分享
                                platform2.share(sp);

                            }
                            break;

                            case 3: {

                                Platform platform2 = ShareSDK.getPlatform(QZone.NAME);
                                Platform.ShareParams sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setTitleUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                platform2.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap hashMap) {
                                        try {
                                            Thread.sleep(3000) ;
                                            cfc_upadte(param);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(Platform platform, int i) {

                                    }
                                } );
                                // 执行图文分享
                                platform2.share(sp);


                            }
                            break;
                            case 4: {
                                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("Label", post.getString("url")));
                                toast_msg("链接已复制到粘贴版！");
                            }
                            break;
                                case 5: {
                                //report
                                toast_msg("已举报！");
                            }
                            break;

                        }
                    }
                });
        builder.build().show();
    }
    /**
     * Configures the player for VideoURL with the CoverURL image as thumbnail and hides its title
     * and back button. Rotation help starts disabled and is enabled in onPrepared only if the
     * player follows system rotation.
     */
    private void initViedo(){
        String videoUrl =post.getString("VideoURL");
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(post.getString("CoverURL")).placeholder(R.mipmap.videocover).into(icon);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(getActivity(), detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);
        new GSYVideoOptionBuilder()
                .setThumbImageView(icon)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setIsTouchWiget(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // The size read here later decides whether the fullscreen button turns the
                        // screen to landscape.
                        videowidth=detailPlayer.getCurrentVideoWidth();
                        videoheight=detailPlayer.getCurrentVideoHeight();
                        orientationUtils.setEnable(detailPlayer.isRotateWithSystem());
                        isPlay = true;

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
                if (orientationUtils != null) {
                    //配合onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        }).build(detailPlayer);

        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                if(videowidth>videoheight) {
                    // Wider-than-tall videos rotate first, e.g. 1920x1080 turns to landscape while
                    // 720x1280 goes fullscreen in portrait. Rotation help is switched off and
                    // resolveByClick turns the screen before the fullscreen window opens.
                    orientationUtils.setEnable(false);
                    orientationUtils.resolveByClick();
                    //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                }
                detailPlayer.startWindowFullscreen(getContext(), true, true);
            }
        });
    }

    /**
     * Empty hook, called at the end of initWebView after both clients are set.
     */
    protected void configWebView(QMUIWebViewContainer container, final QMUIWebView webView) {

    }

    /**
     * Creates the web view, adds it to its container, routes scroll changes to onScrollWebContent
     * and loads the bundled detail page. The page gets the post body by sending load_post, so
     * initPostView calls this only after retdatastr is set.
     */
    protected void initWebView() {
        mWebView = new QDWebView(getContext());
        boolean needDispatchSafeAreaInset = needDispatchSafeAreaInset();
        mWebViewContainer.addWebView(mWebView, needDispatchSafeAreaInset);
        mWebViewContainer.setCustomOnScrollChangeListener(new QMUIWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView view, int l, int t, int oldl, int oldt) {
                onScrollWebContent(l, t, oldl, oldt);
            }
        });
        mWebView.setWebChromeClient(getWebViewChromeClient());
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.requestFocus(View.FOCUS_DOWN);
        setZoomControlGone(mWebView);
        configWebView(mWebViewContainer, mWebView);
        mWebView.loadUrl("file:///android_asset/toutiao_detial.html");
    }

    /**
     * Turns off the on-screen zoom controls. It then sets WebView's declared
     * mZoomButtonsController field, through reflection, to a controller whose controls are hidden.
     * If that field does not exist, NoSuchFieldException is caught and printed, and only the
     * settings call has effect.
     */
    public static void setZoomControlGone(WebView view) {
        /**
         * 设置是否显示缩放按钮，默认true
         */
        view.getSettings().setDisplayZoomControls(false);

        Class classType;
        Field field;
        try {
            classType = WebView.class;
            field = classType.getDeclaredField("mZoomButtonsController");
            //must set this field to accessible
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            //and set its visibility to GONE
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view,mZoomButtonsController);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    protected QMUIWebViewClient getWebViewClient() {

        // Bridge client whose handler answers page messages through handleMessage(String). The
        // supported command list is empty.
        return new QMUIBridgeWebViewClient(needDispatchSafeAreaInset(), false,new QMUIWebViewBridgeHandler(mWebView) {
            @Override
            protected void handleMessage(String data, MessageFinishCallback callback) {
                // Whatever the parser returns, including null, is handed to the page's callback.
                callback.finish(handleMessage(data));
            }

            @Override
            protected java.util.List<String> getSupportedCmdList() {
                return java.util.Collections.emptyList();
            }

            // Messages are JSON with a type and an optional data field. load_post returns the
            // stored post. dofaved returns the user record after the login check or the like
            // toggle. imgOpen and linkOpen pass data on. resize sets the container height.
            // Everything else, and text that fails to parse, returns null.
            protected org.json.JSONObject handleMessage(String data) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                    //data 参数就是我们传递过来的值
                    String middle = jsonObject.getString("type");
                    if(middle.equals("load_post")){
                            return new org.json.JSONObject(retdatastr);
                    }
                    if(middle.equals("dofaved")) {
                        if (userinfo.getString("Token").isEmpty()) {
                            toLogin();
                        } else {
                            dofavediv();
                        }
                        return new org.json.JSONObject(userinfo.toString());

                    }
                    if(middle.equals("imgOpen")){
                        String param =jsonObject.getString("data");
                        open_gallery(param);
                    }
                    if(middle.equals("linkOpen")){
                        String param =jsonObject.getString("data");
                        open_link(param);
                    }
                    if(middle.equals("resize")){
                        // The page reports a height that is multiplied by density to get pixels,
                        // e.g. 1200 at density 3 gives a 3600 px tall, screen-wide container.
                        int height=jsonObject.getInt("data");

                        Log.d("resize", "handleMessage: "+height );

                        if(mWebViewContainer!=null) {
                            mWebViewContainer.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }


    /**
     * Returns false, so neither the container nor the bridge client dispatches safe-area insets.
     */
    protected boolean needDispatchSafeAreaInset() {
        return false;
    }

    protected WebChromeClient getWebViewChromeClient() {
        return new ExplorerWebViewChromeClient(this);
    }
    /**
     * Empty hook that receives every scroll change of the web view.
     */
    protected void onScrollWebContent(int l, int t, int oldl, int oldt) {
    }
    /**
     * Chrome client that holds the fragment it was built with and forwards custom-view show and
     * hide to WebChromeClient.
     */
    public static class ExplorerWebViewChromeClient extends WebChromeClient {
        private ToutiaoDetialFragment mFragment;

        public ExplorerWebViewChromeClient(ToutiaoDetialFragment fragment) {
            this.mFragment = fragment;
        }
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }
    }
    /**
     * Parses the bridge data as JSON and opens CommonHeaderActivity with its url and title as
     * extras.
     */
    private void open_link(String param){
        JSONObject args=JSON.parseObject(param);
        Bundle bundle = new Bundle();
        Intent intent =new Intent(getActivity(), CommonHeaderActivity.class);
        bundle.putString("url",args.getString("url"));
        bundle.putString("title",args.getString("title"));
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Expects imgs, an array of image addresses, and index, the image to open on. They are copied
     * into a string list for open_photos.
     */
    private void open_gallery(String param){
        JSONObject args=JSON.parseObject(param);
        JSONArray imgs=args.getJSONArray("imgs");
        int index=args.getInteger("index");
        ArrayList<String> list = new ArrayList<>();
        for(int i=0;i<imgs.size();i++){
              list.add(imgs.getString(i));
        }
        open_photos(mWebView,index,list);
    }
    /**
     * Sets up the refresh layout and both lists with their adapters. Load-more asks for the next
     * page only while nopost is 0.
     */
    private void setRefreshHeader() {
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (nopost == 0) {
                    load_data();
                }
            }
        });
        // The comment list cannot scroll by itself and gives every row wrap-content height, so it
        // moves with the outer scroll view.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new CommentItemSingleAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new CommentItemSingleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, JSONObject mdata) {
                    // Routed by the id of the tapped child view. Comment text expands, laud
                    // toggles a comment like, reply opens the thread screen and
                    // comment_content_reply opens the reply box.
                    int vid = view.getId();
                    switch (vid) {
                        case R.id.comment_content:
                            mAdapter.content_change(1, position);
                            break;
                        case R.id.laud:
                            userinfo = AppUtils.get_user_info();
                            if (userinfo.getString("Token").isEmpty()) {
                                toLogin();
                            } else {
                                // Comment likes use type 9 on the same like endpoint. FlowerLike
                                // above 0 means liked, so the adapter is set to the opposite state
                                // before the request.
                                JSONObject param = new JSONObject();
                                int sh = mdata.getInteger("FlowerLike");
                                int lk = mdata.getInteger("likes");
                                param.put("type", "9");
                                param.put("api", "video/Fabulous");
                                param.put("id", mdata.getInteger("id"));
                                int stat = 1;
                                if (sh > 0) {
                                    stat = 0;
                                }
                                mAdapter.voter_change(stat, position);
                                dofaved(param);
                            }
                            break;
                        case R.id.reply:
                            // The thread screen gets the comment as its post, this post's id, and
                            // fixed type, comment_type and api values for posting replies.
                            Bundle detialbundle = new Bundle();
                            detialbundle.putString("post", mdata.toString());
                            detialbundle.putInt("post_id",post_id);
                            detialbundle.putInt("type", 1);
                            detialbundle.putInt("comment_type", 9);
                            detialbundle.putString("api", "toutiao/comment");
                            CommentsReplyFragment comments_reply_fragment = new CommentsReplyFragment();
                            comments_reply_fragment.setArguments(detialbundle);
                            startFragment(comments_reply_fragment);
                            break;
                        case R.id.comment_content_reply:
                            JSONObject re=mdata.getJSONObject("users");
                            // The reply is filed under the tapped item's pid and addressed to its
                            // author.
                            addComment(view,mdata.getIntValue("pid"),re.getString("username"),re.getIntValue("uid"));
                            break;
                    }
                }
            }
        );
        mRecyclerView.setAdapter(mAdapter);
        recyclerViewRelate.setLayoutManager(new LinearLayoutManager(getContext()) {
           @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
              return new RecyclerView.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            }
        });
        ReAdapter= new ToutiaoRelateAdapter(getContext(), null);
        // A related post opens a new instance of this fragment with the row as post and its id as
        // post_id, which meets onCreate's argument needs.
        ReAdapter.setOnItemClickListener(new ToutiaoRelateAdapter.OnItemClickListener()    {
            @Override
            public void onItemClick(View view, int position, JSONObject mdata) {
                Bundle detialbundle = new Bundle();
                detialbundle.putString("post", mdata.toString());
                detialbundle.putInt("post_id", mdata.getInteger("id"));
                ToutiaoDetialFragment toutiao_detial_fragment = new ToutiaoDetialFragment();
                toutiao_detial_fragment.setArguments(detialbundle);
                startFragment(toutiao_detial_fragment);
            }
        }
        );
        recyclerViewRelate.setAdapter(ReAdapter);
    }
    /**
     * Requests one banner ad as wide as the screen minus 30 dp, with height 0 so the ad sets its
     * own. E.g. on a 1080 px screen at density 3, 30 dp is 90 px, w is 990 px and the accepted
     * width is 330 dp.
     */
    private void showBanner(){
        int padding= QMUIDisplayHelper.dp2px(getContext(),30);
        int w = QMUIDisplayHelper.getScreenWidth(getContext())-padding;
        double h = Math.floor( (float)w / (float)1.78);
        float expressViewWidth = QMUIDisplayHelper.px2dp( getContext(),w);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946073260")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .build();

        TTAdSdk.getAdManager().createAdNative(getActivity()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("openseterror","onError——————code:"+code+"----message:"+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d("openseterror","TTNativeExpressAd");
                 // Each ad gets its listener before render, because the rendered view is only
                 // added in onRenderSuccess.
                 for (int i1 = 0; i1 < ads.size(); i1++) {
                    bindAdListener(ads.get(i1), i1);
                    ads.get(i1).render();
                }
            }
        });
    }
    /**
     * Pauses a playing video, shows the tip dialog and requests a vertical reward video ad. The
     * dialog is hidden on error or when the ad loads. ad_loading returns to 0 on error or when the
     * ad closes.
     */
    private void loadReward(){
        if(!isPause) {
            SampleVideo _player = detailPlayer;
            if (_player != null) {
                _player.getCurrentPlayer().onVideoPause();
                isPause = true;
            }
        }
        showProgress();
        ad_loading =1;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("947109300") //广告位id
                .setRewardName("金币")  //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID("tag123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setAdLoadType(TTAdLoadType.LOAD)//推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                .build();
                TTAdSdk.getAdManager().createAdNative(getContext().getApplicationContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
                ad_loading =0;
                hideProgress();
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The ad is shown from this cache callback, using the ad object it receives.
                ad.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoAdLoad");
                hideProgress();
                mttRewardVideoAd = ad;
                // Only onAdClose changes state here. The other callbacks, reward verification
                // included, only log.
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
                        ad_loading =0;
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
     * Each ad that finishes rendering replaces whatever item_news_ad holds, so only the last one
     * to render stays visible.
     */
    private void bindAdListener(TTNativeExpressAd ad, final int index) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e("ExpressView","广告被点击");

            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e("ExpressView","广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:");
                //返回view的宽高 单位 dp
                item_news_ad.removeAllViews();
                item_news_ad.addView(view);
            }
        });
    }
    /**
     * Fetches the full post by post_id. Code 0 means the post is missing, and nodatastop shows a
     * dialog that leaves the screen. Any other code replaces post, draws it and loads the related
     * posts, the banner ad and the first comment page.
     */
    private void load_post(){
            // This local variable shadows the field, so the userinfo field is not updated here.
            JSONObject userinfo = AppUtils.get_user_info();
            builder = new OkHttpClient.Builder();
            builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
            showProgress();
            OkGo.<JSONObject>get("https://news-app.example/api/toutiao/details")
                    .tag(this)
                    .client(builder.build())
                    .headers("token", userinfo.getString("Token"))
                    .params("id", post_id)
                    .execute(new JsonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(Response<JSONObject> response) {
                            console_debug(response.body());
                            JSONObject dats = response.body();
                            if (dats.getInteger("code") == 0) {
                                toast_msg(dats.getString("msg"));
                                nodatastop();
                            } else {
                                post = dats.getJSONObject("data");
                                retdatastr = post.toJSONString();
                                initPostView();
                                // lable is joined with commas, e.g. ["a","b"] gives "a,b". A
                                // missing value or an empty string skips the related list.
                                if(post.get("lable")!=null&&!post.getString("lable").equals("")) {
                                    String result = TextUtils.join(",", post.getJSONArray("lable"));
                                    load_relate_posts(result);
                                }
                                showBanner();
                                load_data();
                            }
                            // Runs for both outcomes: after 500 ms the post body becomes visible
                            // and the dialog from above is hidden. A transport error only hides
                            // the dialog.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    post_content.setVisibility(View.VISIBLE);
                                    hideProgress();
                                }
                            }, 500L);

                        }
                        @Override
                        public void onError(Response<JSONObject> response) {
                            hideProgress();
                        }
                    });
    }
    /**
     * When users is present it fills the author name, view count, avatar, follow button and VIP
     * mark (viptime 1). The player appears only for a non-empty videoId. Then the title, web page
     * and the three counters are drawn from post.
     */
    private void initPostView(){
        if(post.get("users")!=null) {
            JSONObject uinfo = post.getJSONObject("users");
            username.setText(uinfo.getString("username"));
            viewcount.setText(AppUtils.get_number(post.getIntValue("views")));
            if (uinfo.get("avatar") != null && !uinfo.getString("avatar").equals("")) {
                Picasso.get().load(uinfo.getString("avatar")).placeholder(R.mipmap.avatar).into(logo);
            }
            int follow_count = post.getInteger("follow_count");
            user_follow(btn_follow, follow_count);
            if (uinfo.getInteger("viptime") == 1) {
                iconv.setVisibility(View.VISIBLE);
            } else {
                iconv.setVisibility(View.GONE);
            }
        }
        if(post.containsKey("videoId")&&post.get("videoId")!=null&&!post.getString("videoId").equals("")){
            detailPlayer.setVisibility(View.VISIBLE);
            initViedo();
        }
        post_title.setText(post.getString("title"));
        initWebView();
        post_collection();
        post_commentcount();
        post_faved();
    }
    /**
     * A count above 0 gives the followed style, a white fill with a colordis outline. Anything
     * else gives a colorTheme fill and outline. The button's background must be a
     * QMUIRoundButtonDrawable for the cast.
     */
    public void user_follow(QMUIRoundButton btn_follow,int follow_count){
        if(follow_count>0) {
            btn_follow.setText("已关注");
            btn_follow.setTextColor(getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            bg.setStrokeData(1, ColorStateList.valueOf(getResources().getColor(R.color.colordis)));
            bg.setColor(getResources().getColor(R.color.white));
        }else {
            btn_follow.setText("未关注");
            btn_follow.setTextColor(getResources().getColor(R.color.white));
            QMUIRoundButtonDrawable bg = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            bg.setStrokeData(1, ColorStateList.valueOf(getResources().getColor(R.color.colorTheme)));
            bg.setColor(getResources().getColor(R.color.colorTheme));
        }
    }
    /**
     * Shows shares as the collection count. When toutiao_like_count is above 0, both icons use the
     * collectionon glyph in color_tab_on; otherwise they use the collection glyph in color_tab.
     */
    private void post_collection(){
        int sh =post.getInteger("shares");
        collectioncount.setText(String.valueOf(sh));
        if(post.getIntValue("toutiao_like_count")>0) {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            collectionicon.setText(R.string.collectionon);
            collectionicon.setTextColor(textColorPrimary);
            collectionicon2.setText(R.string.collectionon);
            collectionicon2.setTextColor(textColorPrimary);
            collectioncount.setTextColor(textColorPrimary);

        }else {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            collectionicon.setText(R.string.collection);
            collectionicon.setTextColor(textColorPrimary);
            collectionicon2.setText(R.string.collection);
            collectionicon2.setTextColor(textColorPrimary);
            collectioncount.setTextColor(textColorPrimary);
        }
    }
    /**
     * Shows likes as the count. When flower_like_count is above 0, favedicon and shareicon use the
     * voteron glyph in color_tab_on; otherwise they use voter in color_tab.
     */
    private void post_faved(){
        int sh =post.getInteger("likes");
        favedount.setText(String.valueOf(sh));
        if(post.getIntValue("flower_like_count")>0) {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            favedicon.setText(R.string.voteron);
            favedicon.setTextColor(textColorPrimary);
            favedount.setTextColor(textColorPrimary);
            shareicon.setText(R.string.voteron);
            shareicon.setTextColor(textColorPrimary);
        }else {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            favedicon.setText(R.string.voter);
            favedicon.setTextColor(textColorPrimary);
            favedount.setTextColor(textColorPrimary);
            shareicon.setText(R.string.voter);
            shareicon.setTextColor(textColorPrimary);
        }
    }
    /**
     * The badge and the colors both follow comments, e.g. 3 shows a badge of 3 in color_tab_on,
     * while 0 hides the badge and uses color_tab.
     */
    private void post_commentcount(){
        int commentount_sh =post.getInteger("comments");
        String cstr=String.valueOf(commentount_sh);
        commentount.setText(cstr);

        int c=post.getIntValue("comments");
        if (c > 0) {
            cbadge.setBadgeNumber(c);
        } else {
            cbadge.hide(false);
        }
        int comment_count =post.getIntValue("comment_count");
        if(c>0) {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            commenticon.setTextColor(textColorPrimary);
            commentount.setTextColor(textColorPrimary);
        }else {
            int textColorPrimary = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            commenticon.setTextColor(textColorPrimary);
            commentount.setTextColor(textColorPrimary);
        }

    }
    /**
     * Fetches page 1 of related posts for the comma-joined labels. Rows are prepended, an empty or
     * missing list hides the related section, and errors are ignored.
     */
    private void load_relate_posts(String label){
        JSONObject userinfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://news-app.example/api/toutiao/stags_hot")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("label", label)
                .params("page", 1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject dats = response.body();
                        JSONObject info = new JSONObject();
                        JSONArray rows = new JSONArray();
                        if (dats.containsKey("data")) {
                            info = dats.getJSONObject("data");
                            if (info.containsKey("data")) {
                                rows = info.getJSONArray("data");
                            }
                        }
                        if (rows.size() > 0) {
                            ReAdapter.prepend(rows);
                        }else {
                            recyclerViewRelate.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {

                    }
                });

    }

    /**
     * Loads comment page offset+1 in the current order. It returns at once while another request
     * is busy or after a short page has ended paging.
     */
    private void load_data(){
        if(ajaxing==1)return;
        if(nopost==1)return;
        userinfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        // The order, the offset and whether this request shows the dialog are captured, so
        // stale_reload can tell if a tab switch happened while the request was out.
        final String req_orderby = orderby;
        final int req_offset = offset;
        final boolean req_dialog = offset == 0 && refresh == 0;
        ajaxstart();
        OkGo.<JSONObject>get("https://news-app.example/api/toutiao/comment_list")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("id",post_id)
                .params("type",1)
                .params("orderby",orderby)
                .params("page",offset+1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        console_debug(response.body());
                        JSONObject dats=response.body();
                        JSONObject info=new JSONObject();
                        JSONArray rows=new JSONArray();
                        if(dats.containsKey("data")) {
                            info = dats.getJSONObject("data");
                            if (info.containsKey("data")) {
                                rows = info.getJSONArray("data");
                            }
                        }
                        // per_page replaces pagesize, and a page shorter than that ends paging,
                        // e.g. 13 rows with per_page 20 sets nopost.
                        if (info.getInteger("per_page") != null) {
                            pagesize = info.getInteger("per_page");
                        }
                        if (rows.size() < pagesize) {
                            nopost = 1;
                        }
                        // An offset above 0 means load-more, and its rows are appended. A first
                        // page goes through prepend, or swaps the list for the nodata view when
                        // empty.
                        if (offset > 0) {
                            mAdapter.append(rows);
                        } else {
                            if (rows.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                nodata.setVisibility(View.GONE);
                                mAdapter.prepend(rows);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        ajaxstop();
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        errorstop();
                    }
                });
    }
         /**
          * Creates and shows a new loading dialog on every call. tipDialog then points at the
          * newest one, which is the only dialog hideProgress dismisses.
          */
         private void showProgress(){
             tipDialog = new QMUITipDialog.Builder(getContext())
                     .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                     .setTipWord("正在加载")
                     .create();
             tipDialog.show();
    }
    /**
     * A page asked for under an order or offset that has since changed is dropped: its dialog or
     * load-more is closed and the current state loads instead. Same as SVideoCommentsFragment's.
     */
    private boolean stale_reload(String req_orderby, int req_offset, boolean req_dialog) {
        // E.g. page 2 of the default order is out when another tab is picked. req_offset 1 and the
        // old order no longer match offset 0 and the new order, so load-more finishes and page 1
        // of the new order loads.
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
     * tipDialog is only assigned in showProgress, so a call here expects one shown before.
     */
    private void hideProgress(){
        tipDialog.dismiss();
    }
    /**
     * Sets the busy flag. The dialog appears only for a first page after a tab switch, since
     * refresh stays 1 until then.
     */
    private void ajaxstart(){
        ajaxing=1;
        if(offset==0&&refresh==0){
            showProgress();
        }
    }
    /**
     * On a failed first page the list is hidden and load-more disabled, then the refresh animation
     * or the dialog is closed depending on refresh. A failed later page ends load-more.
     */
    private void errorstop(){
        ajaxing=0;
        if(offset==0){
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if(refresh==1) {
                refreshLayout.finishRefresh(500);
            }else {
                hideProgress();
            }
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
    /**
     * Used when the post is missing. At offset 0 it hides the dialog and shows a message dialog
     * whose confirm button pops this fragment.
     */
    private void nodatastop(){
        ajaxing=0;
        if(offset==0){
            hideProgress();
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该文章不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
    /**
     * Clears the busy flag, closes the dialog or the load-more animation, and counts the page as
     * loaded. offset rises even after the first page, so the next load-more asks for page 2.
     */
    private void ajaxstop(){
        ajaxing = 0;
        if(offset==0){
            if(refresh==0) {
                hideProgress();
            }
            if(nopost==1)refreshLayout.setNoMoreData(true);

        }else {
             if(nopost==1){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else {
                refreshLayout.finishLoadMore(500);
            }
        }
        offset++;
    }

}
