/*
 * Shows one user's profile page: avatar, description, follow and fans counts, a follow button, and
 * a two-page pager of that user's posts. onCreate reads user_id and user_name from the arguments
 * and registers on the default EventBus; onCreateView binds views, builds the tabs, starts the
 * async profile request and then builds the pager, whose page count and titles come from the tab
 * list. The profile JSON lands in userdata, which the renderers and the follow toggle all read and
 * write. A follow tap changes userdata and the button first, then sends the request, and rolls the
 * change back if the server refuses or the call fails. Tab and pager setup must run in that order,
 * and the bus registration is removed in onDestroy.
 */
package com.lorrono.tata.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.view.FixedScrollView;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment {

    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    @BindView(R.id.avatar)
    QMUIRadiusImageView avatar;
    @BindView(R.id.btn_follow)
    QMUIRoundButton btn_follow;
    @BindView(R.id.userrole)
    TextView userrole;
    @BindView(R.id.iconv)
    ImageView iconv;
    @BindView(R.id.userdesc)
    TextView userdesc;
    @BindView(R.id.guanzhucount)
    TextView guanzhucount;
    @BindView(R.id.fanscount)
    TextView fanscount;
    @BindView(R.id.favedlink)
    TextView favedlink;

    /**
     * Starts at 3 but is replaced by the parsed tab count in initTabs, which the pager adapter
     * then reports as its page count.
     */
    private int TAB_COUNT = 3;
    private int user_id = 0;
    private String user_name = "";
    /**
     * Rebuilt for each request by load_data and dofaved; only the client built from it is used.
     */
    private OkHttpClient.Builder builder;
    private Bundle arguments;


    @BindView(R.id.memberinfo)
    LinearLayout memberinfo;

    /**
     * In-flight flag for the follow request: 1 from the moment dofaved sends until either callback
     * runs, 0 otherwise; dofollow and dofaved both return early while it is 1.
     */
    private int ajaxing = 0;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.post_scorll)
    FixedScrollView post_scorll;


    /**
     * Set to 1 when the page was opened with a "smallvideo" argument.
     */
    private int fromsmall = 0;
    /**
     * The "data" object of the users/info reply; it stays null until that request succeeds, and
     * dofollow and follow_restore change its follow_count and followed keys in place.
     */
    private JSONObject userdata;
    /**
     * The tab list built in initTabs; the pager adapter reads page titles from it by position.
     */
    private JSONArray newsterm;

    /**
     * Runs on the main thread for every MessageEvent posted on the default bus, so each posted
     * message must carry an event_type string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        String event_type = message.getString("event_type");
        if(event_type.equals("scrollDown")){
            // The px value is unboxed into an int, so a scrollDown message without px cannot be
            // handled.
            int dis = message.getInteger("px");//滚动距离
            Log.d("onScrollChanged 向下滑", dis+"");
            post_scorll.scrollBy(0,dis);
        }

        if(event_type.equals("smallvideoOpen")){
            // Records that a small-video screen was opened; the value is only stored here.
            etype = "onResume2";
        }

    }

    private int mCurrentItemCount = 3;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private String etype = "onResume";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; register is called before any event can be
        // delivered to onMessageEvent.
        EventBus.getDefault().register(this);
        arguments = getArguments();
        if(arguments!=null){
            if(arguments.containsKey("user_id")){
                user_id = arguments.getInt("user_id");
            }
            if(arguments.containsKey("user_name")){
                user_name = arguments.getString("user_name");
            }
        }

        // When opened from a small-video screen, an onPause event tells subscribers to pause;
        // onDestroy later sends onResume2 to undo this.
        if(arguments != null && arguments.containsKey("smallvideo")){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_type","onPause");
            EventBus.getDefault().post(new MessageEvent(jsonObject));
            fromsmall = 1;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(arguments != null && arguments.containsKey("smallvideo")){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_type","onResume2");
            EventBus.getDefault().post(new MessageEvent(jsonObject));
        }

        // Unregistered last, so the onResume2 post just above is made while this fragment is still
        // subscribed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View onCreateView() {
        // The views must be bound before any of the init calls below, because each of them uses
        // the bound fields.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.usercenter_fragment, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        // Top padding equal to the status bar height keeps the content from sitting under it.
        body.setPadding(0,statusBarHeight,0,0);
        initTopBar();
        // initTabs must come before initPagers: it sets TAB_COUNT and newsterm, which the adapter
        // uses for its count and titles.
        initTabs();
        // Only starts the request; the profile is drawn later in its callback, so the follow
        // button does nothing until then.
        load_data();
        initPagers();
        initEvent();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches a lifecycle observer, labelled "QDTabSegment", to the lazily created view
        // lifecycle.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        // The title is user_name from the arguments, or empty when none was passed.
        mTopBar.setTitle(user_name);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }


    private void initEvent() {

        // Tapping the fans count opens the shared header page on the FansList frame with type
        // "fans" for this user.
        fanscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                bundle.putString("frame","FansList");
                bundle.putString("type","fans");
                bundle.putString("title",user_name+"的粉丝");
                CommonHeaderFragment contentFragment = new CommonHeaderFragment();
                contentFragment.setArguments(bundle);
                startFragment(contentFragment);
            }
        });

        // Tapping the follow count opens the same page with type "my_follow", listing the users
        // this user follows.
        guanzhucount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                bundle.putString("frame","FansList");
                bundle.putString("type","my_follow");
                bundle.putString("title",user_name+"的关注");
                CommonHeaderFragment contentFragment = new CommonHeaderFragment();
                contentFragment.setArguments(bundle);
                startFragment(contentFragment);
            }
        });

        favedlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                bundle.putString("type", "collection");
                bundle.putString("title","收藏");
                UserCollectionFragment contentFragment = new UserCollectionFragment();
                contentFragment.setArguments(bundle);
                startFragment(contentFragment);
            }
        });

        // The follow button goes through dofollow, which checks for a login before anything
        // changes.
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofollow();
            }
        });


    }

    /**
     * Toggles follow on the shown user optimistically: local data and the button change first,
     * then the request is sent. Example: follow_count 1 and followed 10 give toset 0, followed
     * becomes 9, the button shows "未关注", and status 0 goes into param.
     */
    private void dofollow() {
        // Nothing to flip before the profile has loaded, or while the last follow is in flight.
        if (userdata == null || ajaxing == 1) {
            return;
        }
        JSONObject userInfo = AppUtils.get_user_info();
        String token = userInfo.getString("Token");
        // With no token the user is sent to log in and nothing is changed.
        if(token.isEmpty()){
            toLogin();
            return;
        }

        JSONObject param = new JSONObject();
        param.put("type",1);
        param.put("api","users/follow");
        param.put("id",user_id);
        // A follow_count above zero means the viewer already follows this user, so the toggle
        // unfollows.
        int followstatus = userdata.getInteger("follow_count");
        int toset = 0;
        if(followstatus > 0){
            toset = 0;
        }else{
            toset = 1;
        }

        userdata.put("follow_count",toset);

        //改变数据源
        int count = userdata.getInteger("followed");
        if(toset>0){
            count = count + 1;
        }else{
            count = count - 1;
        }
        // Only id is sent with the request; status is kept in param for the success event and for
        // follow_restore.
        param.put("status",toset);
        userdata.put("followed",count);

        //渲染界面
        fans_update();

        dofaved(param);

    }


    /**
     * Sends the follow request described by param (api path and id) and settles ajaxing in both
     * callbacks. If another request is already in flight, the call is dropped without touching the
     * UI.
     */
    private void dofaved(JSONObject param) {
        if( ajaxing == 1 ){
            return;
        }
        param.getString("type");
        JSONObject userInfo = AppUtils.get_user_info();
        // The flag is raised before the request goes out, so repeated taps are ignored until a
        // callback runs.
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        // Read, write and connect timeouts are each 2 seconds; when one is hit, onError runs and
        // the toggle is rolled back.
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://app-server.example/api/" + param.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token",userInfo.getString("Token"))
                .params("id",param.getInteger("id").intValue())
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject ret = response.body();
                        // Any code other than 200 counts as a refusal: the server's msg is shown
                        // and the local toggle is undone.
                        if(ret.getIntValue("code") == 200){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("faved_status",param.getInteger("status"));
                            // On success, other subscribers learn the new follow state for this
                            // user id through a user_follow_update event with faved_status.
                            jsonObject.put("event_type","user_follow_update");
                            jsonObject.put("id",param.getInteger("id"));
                            EventBus.getDefault().post(new MessageEvent(jsonObject));

                        }else{
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(getContext(),ret.getString("msg"),0).show();
                            follow_restore(param);
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                        follow_restore(param);
                    }


                });
    }

    // Undoes dofollow's change to the follow state and fans count when the server did not take it.
    private void follow_restore(JSONObject param) {
        // Reverses exactly what dofollow did, based on the status it tried to set. Example: status
        // 0 restores follow_count to 1 and adds 1 back to followed; status 1 sets follow_count to
        // 0 and subtracts 1.
        int toset = param.getInteger("status");
        userdata.put("follow_count", 1 - toset);
        userdata.put("followed", userdata.getInteger("followed") + (toset > 0 ? -1 : 1));
        fans_update();
    }

    /**
     * Fetches the profile of user_id, sending the signed-in user's token as a header.
     */
    private void load_data() {
        JSONObject userInfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        OkGo.<JSONObject>get("https://app-server.example/api/users/info")
                .tag(this)
                .client(builder.build())
                .headers("token",userInfo.getString("Token"))
                .params("id",user_id)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject userinfo = response.body();
                        // userdata is replaced with the reply's data object and drawn at once.
                        userdata = userinfo.getJSONObject("data");
                        render_userinfo();

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {

                    }


                });
    }

    private void render_userinfo() {
        // The avatar is loaded only when a non-empty URL is present; the bundled avatar image is
        // shown while loading and on failure.
        if(userdata.containsKey("avatar") && !userdata.getString("avatar").equals("")){
            Picasso.get()
                    .load(userdata.getString("avatar"))
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .into(avatar);
        }
        userdesc.setText(userdata.getString("introduce"));

        // The follow total is unboxed, so the reply must contain a follow value.
        String follow = String.valueOf(userdata.getInteger("follow").intValue())+"关注";
        guanzhucount.setText(follow);

        userrole.setText(userdata.getString("role"));

        fans_update();

        if(userdata.containsKey("viptime")){
            // A viptime of 1 shows the verified icon and replaces the role text with "认证用户"; any
            // other value or a missing key hides the icon.
            if(userdata.getInteger("viptime") == 1){
                iconv.setVisibility(View.VISIBLE);
                userrole.setText("认证用户");
            }else{
                iconv.setVisibility(View.GONE);
            }

        }else{
            iconv.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws the fans label from followed and the button from follow_count; it is called after
     * loading, after each toggle and after each rollback.
     */
    public void fans_update() {
        String followed = String.valueOf(userdata.getInteger("followed").intValue()) +"粉丝";
        fanscount.setText(followed);
        int follow_count = userdata.getInteger("follow_count");
        set_status(btn_follow,follow_count);
    }

    /**
     * Any isfaved above 0 gives the followed look (text "已关注", white fill, grey border); 0 or
     * below gives the theme-colored "未关注" look.
     */
    public void set_status(QMUIRoundButton btn, int isfaved) {
        if( isfaved > 0){
            btn.setText("已关注");
            btn.setTextColor(getResources().getColor(R.color.colorTxt));
            // The cast assumes the button's background is the QMUIRoundButtonDrawable that
            // QMUIRoundButton uses, whose stroke and fill are then changed in place.
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable)btn.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(getResources().getColor(R.color.colordis)));
            background.setColor(getResources().getColor(R.color.white));
        }else{
            btn.setText("未关注");
            btn.setTextColor(getResources().getColor(R.color.white));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable)btn.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(getResources().getColor(R.color.colorTheme)));
            background.setColor(getResources().getColor(R.color.colorTheme));
        }
    }


    @SuppressWarnings("ConstantConditions")
    private void initTabs() {
        //初始化 tabSegment
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 16);
        builder.setTextSize(textSize, textSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);

        // The tab list is a fixed JSON literal with single-quoted strings, which fastjson parses.
        // Each entry's name becomes a tab label, in order.
        String term = "[{'is_follow':1,'type':'3','name':'动态'},{'is_tuijian':1,'type':'1','name':'头条'}]";
        newsterm = JSON.parseArray(term);
        System.out.println(newsterm);
        for(int i = 0;i < newsterm.size();i++) {
            mTabSegment.addTab(builder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }

        // With the two entries above, TAB_COUNT becomes 2, which the pager's getCount then
        // returns.
        TAB_COUNT = newsterm.size();
        final int space = QMUIDisplayHelper.dp2px(getContext(), 23);
        // The indicator line is 2dp high.
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true));
        // In scrollable mode, tabs keep their natural width and are spaced 23dp apart, with the
        // same 23dp padding on both sides.
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);

        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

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
    }

    /**
     * Builds the pager whose pages line up by position with the tabs from initTabs, then links the
     * two.
     */
    private void initPagers() {
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id",user_id);
                bundle.putInt("index",position);

                // Position 0 lists this user's posts through users/user_content with type "3",
                // matching the first tab's type. Position 1 lists the user's articles with type
                // "userslist".
                switch (position) {
                    case 0:
                        bundle.putString("type", "3");
                        bundle.putString("api", "users/user_content");
                        WeiboListFragment weiboListFragment = new WeiboListFragment();
                        weiboListFragment.setArguments(bundle);
                        return weiboListFragment;
                    case 1:
                        bundle.putString("type", "userslist");
                        TouTiaoListFragment touTiaoListFragment = new TouTiaoListFragment();
                        touTiaoListFragment.setArguments(bundle);
                        return touTiaoListFragment;
                }

                // Any other position gets a WeiboListFragment without arguments.
                return new WeiboListFragment();
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from newsterm by position, so TAB_COUNT must not exceed its size.
                return newsterm.getJSONObject(position).getString("name");
            }


        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        int titleHeight = QMUIDisplayHelper.dp2px(getContext(),48);
        int bottomDeclareHeight = QMUIDisplayHelper.dp2px(getContext(),54);
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        int rightmargin = QMUIDisplayHelper.dp2px(getContext(),statusBarHeight);
        LinearLayout.LayoutParams params = (LinearLayout .LayoutParams)memberinfo.getLayoutParams();
        int screenHeight = QMUIDisplayHelper.getScreenHeight(getContext());
        // The pager height is the screen height minus 48dp and 54dp. Example: at 3 px per dp on a
        // 2340px screen, that is 2340 - 144 - 162 = 2034px.
        int maxheight = QMUIDisplayHelper.getScreenHeight(getContext()) - titleHeight - bottomDeclareHeight;
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mContentViewPager.getLayoutParams();
        params2.height = maxheight;
        mContentViewPager.setLayoutParams(params2);
        // Passing false keeps the tabs added in initTabs instead of rebuilding them from the
        // adapter's titles; the first tab is then selected.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mTabSegment.selectTab(0);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the scale transition when this fragment is opened or closed.
        return SCALE_TRANSITION_CONFIG;
    }

}
