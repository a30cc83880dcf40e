/*
 * Drives a login screen with three routes: phone number plus SMS code, and QQ or Wechat
 * authorisation through ShareSDK that ends in a server login. Click listeners wired in
 * onCreateView call get_smscode, user_login or loginAuth. Both login paths post to the server with
 * OkGo. On a response code of 200 they save the returned data under "userinfo", post three
 * EventBus events and show a dialog whose OK button pops this fragment. All three requests share
 * the ajaxing flag, so only one of them can be pending at a time, and the fragment stays
 * registered on EventBus from onCreate to onDestroy.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.CommonHeaderActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.CountDownTimerUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment {

    /**
     * Arguments passed to the fragment, captured in onCreate; in the shown code they are only
     * printed.
     */
    private Bundle arguments;
    /**
     * Each request method replaces this with a fresh builder, so client settings never carry over
     * from one request to the next.
     */
    private OkHttpClient.Builder builder;
    /**
     * Set to 1 while a request from this fragment is in flight and reset to 0 in every
     * onSuccess/onError. get_smscode, user_login and wxlogin set it.
     */
    private int ajaxing=0;
    /**
     * Records the platform chosen in the last loginAuth call, "QQ" or "Wechat".
     */
    private String authtype="";
    /**
     * Null until showProgress first runs, so hideProgress may only be called after showProgress
     * has created it.
     */
    private QMUITipDialog tipDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroy; EventBus needs the
        // @Subscribe method below to exist, and without the paired unregister the bus would keep a
        // reference to the destroyed fragment.
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        System.out.println(arguments);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread because it touches the fragment manager. Only "login_back" is
     * handled; other types, including the three this fragment posts after a login, are ignored.
     * Two pops are issued, so two back-stack entries are removed rather than one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void  onMessageEvent(MessageEvent event){
        //收到login_back事件后退出页面
        if(event.message.getString("event_type").equals("login_back")){
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    @BindView(R.id.topbar) QMUITopBarLayout mTopBar;
    @BindView(R.id.textReg) TextView textReg;
    @BindView(R.id.textFotget) TextView textFotget;

    //手机号码
    @BindView(R.id.mobile) EditText mobile;
    @BindView(R.id.edit_code) EditText edit_code;
    @BindView(R.id.get_smscode) QMUIRoundButton get_smscode;

    //登录按钮
    @BindView(R.id.btn_submit) QMUIRoundButton btn_submit;

    //查看协议按钮
    @BindView(R.id.cb_checkbox) CheckBox cb_checkbox;
    @BindView(R.id.page_fuwu) Button page_fuwu;
    @BindView(R.id.page_yinsi) Button page_yinsi;


    //第三方登录
    @BindView(R.id.login_wechat) QMUIRadiusImageView login_wechat;
    @BindView(R.id.login_qq) QMUIRadiusImageView login_qq;
    /**
     * Views must be bound before initEvent and initTopBar run, since both dereference fields that
     * ButterKnife.bind fills; calling them first would throw NullPointerException.
     */
    @Override
    protected View onCreateView() {
        //设置状态栏黑色
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login,null);
        ButterKnife.bind(this, view);
        View body=view.findViewById(R.id.body);
        int statusBarHeight= QMUIDisplayHelper.getStatusBarHeight(getContext());
        // Pads the body by the status bar height so the layout's content starts below the bar
        // instead of under it.
        body.setPadding(0,statusBarHeight,0,0);
        initEvent();
        initTopBar();
        return  view;
    }
    /**
     * Each listener only forwards to a method of this fragment or opens another screen, so the
     * input rules live in those methods.
     */
    private void initEvent(){
        //获取短信验证码
        get_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_smscode();
            }
        });

        //登录按钮
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_login();
            }
        });

        //注册按钮
        textReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new RegisterFragment());
            }
        });
         //忘记密码按钮
        textFotget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new SetPasswordFragment());
            }
        });

        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAuth("QQ");
            }
        });
        login_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAuth("Wechat");
            }
        });
        //服务协议页面
        page_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               toUrl("http://www.portal.example/privacy-b.html","服务协议");
            }
        });
        //隐私条款页面
        page_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl("http://www.portal.example/privacy.html","隐私条款");
            }
        });
    }
    //打开特定页面
    private  void  toUrl(String url,String title){
       // The receiving activity gets the page address and title as the "url" and "title" extras
       // and must read those exact keys.
       Bundle bundle=new Bundle();
       Intent intent=new Intent(getActivity(), CommonHeaderActivity.class);
       bundle.putString("url",url);
       bundle.putString("title",title);
       intent.putExtras(bundle);
       startActivity(intent);
    }
    //初始化顶部栏
    private  void  initTopBar(){
        // The back arrow pops this fragment, the same as the OK button of the login-success
        // dialog.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * 判断手机号码是否合理
     *
     * @param phoneNums
     */
    public static boolean isMobileNO(String phoneNums) {
        // Null and the empty string both return false here, before the regex runs.
        if (TextUtils.isEmpty(phoneNums)) {
            return false;
        }
        // Requires exactly 11 digits: a three-digit prefix from the listed groups followed by
        // eight digits. For example, "13812345678" matches as "138" plus "12345678". "14612345678"
        // fails because the 14 group allows only 5, 7 or 9 next, and a 10- or 12-digit string
        // fails on the final \d{8}$.
        String telRegex = "^((13[0-9])|(14[579])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0135678])|(19[0-9]))\\d{8}$";
        return phoneNums.matches(telRegex);
    }
    /**
     * Asks the server to send an SMS code to the typed number. On success it shows the server's
     * message and starts a countdown on the button.
     */
    private  void  get_smscode(){
        //获取发送验证码api

        String  mobileNum=this.mobile.getText().toString();
        //判断手机号是否正确
        if (mobileNum.isEmpty()||!isMobileNO(mobileNum)){
            Toast.makeText(getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked and set on the main thread inside a click, so a second tap while a request is
        // pending returns silently with no message.
        if(ajaxing==1){return;}ajaxing=1;
        //创建post数据
        JSONObject data=new JSONObject();
        // The stored user's "Token" goes in the outer envelope, while action and mobile go in a
        // nested "data" object.
        JSONObject userInfo = AppUtils.get_user_info();//获取用户信息
        JSONObject  post_data= AppUtils.create_post_data(getContext());
        post_data.put("token",userInfo.getString("Token"));
        data.put("action","get_smscode");
        data.put("mobile",mobileNum);
        post_data.put("data",data);
        // A new client per request with 2000 ms connect, read and write timeouts and its own
        // in-memory cookie store, so cookies from one request are not kept for the next.
        builder =  new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // The body is the string AppUtils.post_data makes from the envelope, sent as the raw
        // request body.
        PostRequest request = OkGo.<JSONObject>post("api/ajax.php")
                .tag(this).client(builder.build())
                .upString(AppUtils.post_data(post_data));
        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                 ajaxing = 0;
                JSONObject json = response.body();
                console_debug(response.body());
                // This endpoint reports success as status 1, unlike the login endpoints, which use
                // code 200; the failure text comes from "error" here but from "msg" there.
                if(json.getIntValue("status")==1){
                    Toast.makeText(getContext(), json.getString("msg"),Toast.LENGTH_SHORT).show();
                    // The countdown is given the button, a 60000 ms total and a 1000 ms step, and
                    // starts only after the server accepted the request.
                    new CountDownTimerUtils(getContext(), get_smscode, 60000, 1000).start();
                }
                else{
                    Toast.makeText(getContext(), json.getString("error"),Toast.LENGTH_SHORT).show();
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
     * Validates in a fixed order (agreement box, then number, then code), so only the first
     * failing check is reported. The entered code is sent as the password parameter.
     */
    private  void  user_login(){
        String  mobileNum=this.mobile.getText().toString();
        String  code    =this.edit_code.getText().toString();
        if(!cb_checkbox.isChecked()){
             this.toast_msg("请阅读并同意《服务协议》和《隐私条款》");
            return;
        }
        //判断手机号是否正确
        if (mobileNum.isEmpty()||!isMobileNO(mobileNum)){
            this.toast_msg("请填写正确的手机号码");
            return;
        }
        if (code.isEmpty()){
            this.toast_msg("密码不能为空》");
            return;
        }
        // Placed after all checks so rejected input never sets the flag and cannot block the next
        // attempt.
        if(ajaxing==1){return;}ajaxing=1;
        //创建post数据
        JSONObject data=new JSONObject();
        JSONObject userInfo = AppUtils.get_user_info();//获取用户信息
        JSONObject  post_data= AppUtils.create_post_data(getContext());
        post_data.put("token",userInfo.getString("Token"));
        data.put("username",mobileNum);
        data.put("verifycode",code);
        post_data.put("data",data);
        builder =  new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // The login is sent as form parameters phone and password, with an empty token header.
        PostRequest request = OkGo.<JSONObject>post("https://www.portal.example/api/login/login")
                .tag(this)
                .client(builder.build())
                .headers("token","")
                .params("phone",mobileNum)
                .params("password",code);

        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                console_debug(response.body());
                JSONObject json = response.body();
                // The "data" object is saved as the "userinfo" preference before any event is
                // posted, so it is already stored when the events go out.
                if(json.getIntValue("code")==200){
                    PreferenceUtils.setString("userinfo",json.getJSONObject("data").toString());
                    JSONObject  infodata= new JSONObject();
                    infodata.put("event_type","reg_login_successEvent");//注册登录成功
                    // One JSONObject is reused for all three posts, with event_type overwritten
                    // each time: "reg_login_successEvent", then "userinfo_update", then
                    // "follow_update".
                    EventBus.getDefault().post(new MessageEvent(infodata));

                    //发送更新用户信息
                    infodata.put("event_type","userinfo_update");
                    EventBus.getDefault().post(new MessageEvent(infodata));
                    //发送关注更新信息
                    infodata.put("event_type","follow_update");
                    EventBus.getDefault().post(new MessageEvent(infodata));

                    // The dialog shows the server's "msg"; its OK button dismisses it and pops
                    // this fragment.
                    QMUIDialog.MessageDialogBuilder msg_tag=new  QMUIDialog.MessageDialogBuilder(getActivity());
                    msg_tag
                            .setTitle("提示")
                            .setMessage(json.getString("msg"))
                            .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                            .addAction(0, "确定",0,new QMUIDialogAction.ActionListener(){
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    popBackStack();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
                }
                else{
                    // Any code other than 200 shows the server's "msg" and leaves the screen open
                    // so the user can try again.
                    Toast.makeText(getContext(), json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing = 0;
            }
        });
    }

    /***
     * 调用Auth登录授权
     * @param type   类型，QQ,Wechat
     */
    public  void   loginAuth(String type){
        // Checked before any platform work, so an unchecked box shows the toast and never opens
        // the progress dialog.
        if(!cb_checkbox.isChecked()){
            this.toast_msg("请阅读并同意《服务协议》和《隐私条款》");
            return;
        }
        this.authtype=type;
        Platform plat=null;
        // Any type other than "QQ" selects the Wechat platform.
        if(type.equals("QQ")){
            plat = ShareSDK.getPlatform(QQ.NAME);
        }
        else{
            plat = ShareSDK.getPlatform(Wechat.NAME);
        }
        // The dialog opened here is closed by onError or onCancel below, or by wxlogin's callbacks
        // after onComplete.
        showProgress();
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                hideProgress();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Builds param_data and params from the platform's stored account; both carry the
                // platform token as openid, together with unionid, nickname and icon.
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                platDB.getToken(); //获取授权token
                platDB.getUserGender();//获取用户性别
                platDB.getUserIcon();  //获取用户头像
                platDB.getUserId();//获取用户Id
                platDB.getUserName(); //获取用户昵称
                JSONObject param_data=new JSONObject();
                HttpParams params = new HttpParams();
                // Both openid and openId carry the platform token.
                if(type.equals("QQ")){
                    param_data.put("openid",platDB.getToken());//获取用户token
                    param_data.put("openId",platDB.getToken());
                    param_data.put("unionid",platDB.get("unionid"));//unionid
                    JSONObject info=new JSONObject();
                    info.put("nickname",platDB.getUserName());//用户昵称
                    info.put("figureurl_qq",platDB.getUserIcon());//用户头像
                    String  gender= platDB.get("gender");
                    // The gender entry stays out of info unless the platform value is exactly "0"
                    // or "1".
                    if(gender.equals("0")) info.put("gender","男");
                    if(gender.equals("1")) info.put("gender","女");
                    param_data.put("info",info);
                    params.put("openid",platDB.getToken());
                    params.put("unionid", platDB.get("unionid"));
                    params.put("nickname",platDB.getUserName());
                    params.put("headimgurl", platDB.getUserIcon());
                }
                // For Wechat the platform gender value is sent unchanged as "sex", with no
                // mapping.
                if(type.equals("Wechat")){
                    param_data.put("openid",  platDB.getToken());//用户token
                    param_data.put("openId",  platDB.getToken());
                    param_data.put("unionid", platDB.get("unionid"));
                    param_data.put("nickname",platDB.getUserName());
                    param_data.put("headimgurl", platDB.getUserIcon());
                    param_data.put("sex", platDB.get("gender"));

                    params.put("openid",platDB.getToken());
                    params.put("unionid", platDB.get("unionid"));
                    params.put("nickname",platDB.getUserName());
                    params.put("headimgurl", platDB.getUserIcon());
                    params.put("sex",platDB.get("gender"));

                }
                // Hands both value sets to wxlogin, which posts params to the third-party login
                // endpoint.
                wxlogin(param_data,params);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                hideProgress();
            }
        });
        // Starts the platform request, whose result arrives through the listener set above; that
        // is why the listener is set first.
        plat.showUser(null);
    }

    /**
     * Handles success the same way as user_login, and additionally calls hideProgress in both
     * callbacks to close the dialog opened in loginAuth.
     */
    private  void  wxlogin(JSONObject post,HttpParams params){
        if(ajaxing==1){return;}ajaxing=1;
        JSONObject  post_data= AppUtils.create_post_data(this.getContext());
            post_data.put("data",post);
        // No timeouts or cookie jar are set on this builder, so OkHttp's default timeouts apply
        // here instead of the 2000 ms used by the other two requests.
        builder =  new OkHttpClient.Builder();

        //第三方登录接口
        PostRequest request = OkGo.<JSONObject>post("https://www.portal.example/api/login/wxlogin")
                .tag(this)
                .client(builder.build())
                .headers("token","")
                .params(params);
        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                // Called before the response is inspected, so the dialog closes for success and
                // failure alike.
                hideProgress();
                ajaxing = 0;
                JSONObject json = response.body();
                console_debug(response.body());
                if(json.getIntValue("code")==200){

                    PreferenceUtils.setString("userinfo",json.getJSONObject("data").toString());
                    JSONObject  infodata= new JSONObject();
                    infodata.put("event_type","reg_login_successEvent");//注册登录成功
                    EventBus.getDefault().post(new MessageEvent(infodata));

                    //发送更新用户信息
                    infodata.put("event_type","userinfo_update");
                    EventBus.getDefault().post(new MessageEvent(infodata));
                    //发送关注更新信息
                    infodata.put("event_type","follow_update");
                    EventBus.getDefault().post(new MessageEvent(infodata));

                    QMUIDialog.MessageDialogBuilder msg_tag=new  QMUIDialog.MessageDialogBuilder(getActivity());
                    msg_tag
                            .setTitle("提示")
                            .setMessage(json.getString("msg"))
                            .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                            .addAction(0, "确定",0,new QMUIDialogAction.ActionListener(){
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    popBackStack();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();

                }else{
                    Toast.makeText(getContext(), json.getString("msg"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing = 0;
                hideProgress();
            }
        });

    }
    //显示等待提示框
    private void showProgress(){
        // Each call builds a new dialog and replaces the reference in tipDialog.
        this.tipDialog =  new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }
    //隐藏等待提示框
    private  void  hideProgress(){
        // Dismisses only the dialog from the most recent showProgress call.
        this.tipDialog.dismiss();
    }
}
