/*
 * Shows the user's profile card and a set of entry rows, and sends each tap either to login or to
 * a detail screen. The cached user record from AppUtils.get_user_info is read into userinfo when
 * the view is built. It is read again whenever an EventBus message with event_type userinfo_update
 * arrives on the main thread, and render_userinfo then redraws the card from it. Every click
 * handler reads Token from that shared record at tap time, so a token changed by an update event
 * takes effect without rebuilding the listeners. load_detial posts the token to a server endpoint
 * and picks the next screen from the reply's code and msg.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.memberinfo)
    LinearLayout memberinfo;
    @BindView(R.id.avatar)
    QMUIRadiusImageView avatar;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.userdesc)
    TextView userdesc;
    @BindView(R.id.btn_shiming)
    QMUIRoundButton btn_shiming;
    @BindView(R.id.clubdiv)
    LinearLayout clubdiv;
    @BindView(R.id.invitediv)
    LinearLayout invitediv;
    @BindView(R.id.collectiondiv)
    LinearLayout collectiondiv;
    @BindView(R.id.faveddiv)
    LinearLayout faveddiv;
    @BindView(R.id.fansdiv)
    LinearLayout fansdiv;
    @BindView(R.id.xiaoshuodiv)
    LinearLayout xiaoshuodiv;
    /**
     * Latest user record, replaced on each render_userinfo call and read by every click listener,
     * so it has to be set before any tap can reach them.
     */
    private JSONObject userinfo;

    @BindView(R.id.iconv)
    ImageView iconv;

    /**
     * Rebuilt on each load_detial call with 2-second read, write and connect timeouts, so each
     * request gets a client of its own.
     */
    private OkHttpClient.Builder builder;

    private int TAB_COUNT = 10;
    /**
     * Request-in-flight flag for load_detial: 1 while a post is pending, set back to 0 in both
     * onSuccess and onError.
     */
    private int ajaxing  = 0;
    /**
     * Starts equal to TAB_COUNT, that is 10.
     */
    private int mCurrentItemCount = TAB_COUNT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscription lasts for the fragment's whole
        // lifetime and no reference to the fragment is left in EventBus after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because render_userinfo changes views. Only event_type
     * userinfo_update causes a redraw and other types are ignored. The message must carry an
     * event_type string, since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if(messageEvent.message.getString("event_type").equals("userinfo_update")){
            render_userinfo();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.member, null);
        // Binding must come before initTopBar, initGroupListView and render_userinfo, because all
        // three use the bound view fields.
        ButterKnife.bind(this, root);
        initTopBar();
        initGroupListView();
        // Sets userinfo before the view is returned, so the listeners attached above find it set
        // once the user can tap.
        userinfo = AppUtils.get_user_info();
        this.console_debug(userinfo);
        render_userinfo();
        return root;
    }

    /**
     * Reloads the user record and switches the card between a logged-in state, when Token is
     * non-empty, and a guest state. For example, a record with a Token and viptime 1 shows name,
     * intro and the iconv badge but hides btn_shiming. The same record with viptime 0 or absent
     * shows btn_shiming and hides iconv.
     */
    private void render_userinfo() {
        userinfo = AppUtils.get_user_info();
        this.console_debug(userinfo);
        String token = userinfo.getString("Token");
        // Relies on the record always holding a Token string; an empty string selects the guest
        // state.
        if(!userinfo.getString("Token").isEmpty() && !token.equals("")){
            // The avatar is loaded only when the key holds a non-empty value, and otherwise the
            // view keeps its current image. Picasso shows the avatar mipmap while loading and when
            // loading fails.
            if(userinfo.containsKey("avatar") && userinfo.get("avatar") != null && !userinfo.getString("avatar").equals("")){
                Picasso.get().load(userinfo.getString("avatar")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(avatar);
            }
            username.setText(userinfo.getString("username"));
            String desc = "简介："+userinfo.getString("introduce");
            userdesc.setText(desc);
            userdesc.setVisibility(View.VISIBLE);
            btn_shiming.setVisibility(View.VISIBLE);
            // containsKey is checked first because getInteger returns null for an absent key, and
            // unboxing that null for the == 1 test would throw.
            if(userinfo.containsKey("viptime") && userinfo.getInteger("viptime") == 1){
                iconv.setVisibility(View.VISIBLE);
                btn_shiming.setVisibility(View.GONE);
            }else{
                iconv.setVisibility(View.GONE);
                btn_shiming.setVisibility(View.VISIBLE);
            }
        }else{
            // Guest state: the name label becomes a login prompt, and the app logo replaces any
            // picture loaded earlier.
            username.setText("点击登录");
            avatar.setImageDrawable(getResources().getDrawable(R.mipmap.logo));
            userdesc.setVisibility(View.GONE);
            btn_shiming.setVisibility(View.GONE);
            iconv.setVisibility(View.GONE);
        }
    }

    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("我的");
        mTopBar.setBorderColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        // Opens SettingFragment for guests and UserInfoFragment for logged-in users, deciding from
        // the current userinfo at the moment of the tap.
        mTopBar.addRightImageButton(R.mipmap.sz, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userinfo.getString("Token").isEmpty()){
                    startFragment(new SettingFragment());
                }else{
                    startFragment(new UserInfoFragment());
                }
            }
        });
    }

    /**
     * Attaches one listener per entry row. Each sends guests to toLogin and, for logged-in users,
     * opens a screen set up through a Bundle of arguments. uid is unboxed by putInt, so logged-in
     * records must contain it.
     */
    private void initGroupListView(){
        memberinfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id",userinfo.getInteger("uid"));
                    bundle.putString("user_name",userinfo.getString("username"));
                    UserCenterFragment userCenterFragment = new UserCenterFragment();
                    userCenterFragment.setArguments(bundle);
                    startFragment(userCenterFragment);
                }
            }
        });

        clubdiv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Bundle bundle = new Bundle();
                    // CommonHeaderFragment is configured through frame, type and title; here frame
                    // is OrdersList.
                    bundle.putString("frame","OrdersList");
                    bundle.putString("type", "my_follow");
                    bundle.putString("title", "消费记录");
                    CommonHeaderFragment vipDetialFragment = new CommonHeaderFragment();
                    vipDetialFragment.setArguments(bundle);
                    startFragment(vipDetialFragment);
                }
            }
        });

        invitediv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    // invitediv and btn_shiming both open WebPageModule, passing a bundled asset
                    // page as the startUrl extra.
                    Intent intent = new Intent(getActivity(), WebPageModule.class);
                    intent.putExtra("startUrl",  "file:///android_asset/widget/invite.html");
                    startActivity(intent);
                }
            }
        });

        btn_shiming.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Intent intent = new Intent(getActivity(), WebPageModule.class);
                    intent.putExtra("startUrl",  "file:///android_asset/widget/renzhen.html");
                    startActivity(intent);
                }
            }
        });

        collectiondiv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id",userinfo.getInteger("uid"));
                    bundle.putString("type", "collection");
                    bundle.putString("title", "收藏");
                    UserCollectionFragment userCollectionFragment = new UserCollectionFragment();
                    userCollectionFragment.setArguments(bundle);
                    startFragment(userCollectionFragment);
                }
            }
        });

        faveddiv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id",userinfo.getInteger("uid"));
                    // faveddiv and fansdiv both use frame FansList and differ only in type
                    // (my_follow or fans) and title.
                    bundle.putString("frame","FansList");
                    bundle.putString("type", "my_follow");
                    bundle.putString("title", "我的关注");
                    CommonHeaderFragment vipDetialFragment = new CommonHeaderFragment();
                    vipDetialFragment.setArguments(bundle);
                    startFragment(vipDetialFragment);
                }
            }
        });

        fansdiv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id",userinfo.getInteger("uid"));
                    bundle.putString("frame","FansList");
                    bundle.putString("type", "fans");
                    bundle.putString("title", "我的粉丝");
                    CommonHeaderFragment vipDetialFragment = new CommonHeaderFragment();
                    vipDetialFragment.setArguments(bundle);
                    startFragment(vipDetialFragment);
                }
            }
        });

        xiaoshuodiv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // For logged-in users this row does nothing; only the guest branch acts.
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }
            }
        });
    }

    /**
     * Posts the token to the details endpoint and routes by the reply. Code 200 opens
     * VipDetialFragment, and a not-logged-in msg goes to login. Two particular membership messages
     * show a dialog whose confirm button opens PayFragment, and any other msg is shown as a toast.
     */
    private void load_detial(){
        // Stops overlapping requests. For example, two quick calls send one post, because ajaxing
        // stays 1 until a callback resets it.
        if(ajaxing == 1) return;
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//读取超时
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//写入超时
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//连接超时
        // Tagged with this fragment so OkGo requests can be cancelled by tag; the token goes in a
        // token header.
        PostRequest<JSONObject> post = OkGo.<JSONObject>post("http://api.example/api/feeds/vipdetails").tag(this)
                .headers("token",userinfo.getString("Token")).client(builder.build());
        post.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
                // Cleared before the branches so the flag is reset whichever branch runs.
                ajaxing = 0;
                JSONObject result = response.body();
                console_debug(result);
                if(result.getIntValue("code") == 200){
                    VipDetialFragment vipDetialFragment = new VipDetialFragment();
                    startFragment(vipDetialFragment);
                }else if(result.getString("msg").equals("未登录")){
                    toLogin();
                }else{
                    if(result.getString("msg").equals("未购买会员") || result.getString("msg").equals("会员已失效")) {
                        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity())
                                .setTitle("提示")
                                .setMessage(result.getString("msg"))
                                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        startFragment(new PayFragment());
                                    }
                                });
                        builder.create(R.style.QMUI_Dialog).show();
                    }else{
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<JSONObject> response) {
                super.onError(response);
                // Resetting here lets a later call send a new request after a timeout or network
                // error.
                ajaxing = 0;
            }
        });
    }

    private void toCollection(int index){

    }

    /**
     * Opens UserCollectionFragment with only an index argument, unlike the collection row, which
     * passes user_id, type and title.
     */
    private void toUserCollection(int index){
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        UserCollectionFragment userCollectionFragment = new UserCollectionFragment();
        userCollectionFragment.setArguments(bundle);
        startFragment(userCollectionFragment);
    }

    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }
}
