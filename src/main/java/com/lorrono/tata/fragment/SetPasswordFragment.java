/*
 * Lets the user set a new password: they request an SMS code for a phone number, then submit
 * phone, code and password to the server. The ajaxing flag, shared by both requests, goes to 1
 * before a request and back to 0 in its success or error callback, so taps while one is pending
 * are ignored. Each request builds its own OkHttp client with 2-second timeouts and an in-memory
 * cookie store. The fragment registers on EventBus in onCreate and unregisters in onDestroy, and a
 * "login_back" event pops the activity's back stack twice.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetPasswordFragment extends BaseFragment{
    private Bundle arguments;

    /**
     * Rebuilt from scratch by each request, so settings from one call never carry into the next.
     */
    private OkHttpClient.Builder builder;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.mobile)
    EditText mobile;

    /**
     * Despite its id, user_login reads this field as the new password.
     */
    @BindView(R.id.edit_code)
    EditText edit_code;

    /**
     * Read by user_login as the SMS verification code.
     */
    @BindView(R.id.code)
    EditText code;

    @BindView(R.id.get_smscode)
    QMUIRoundButton get_smscode;

    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;

    private QMUITipDialog tipDialog;
    /**
     * 1 while a request is in flight, 0 otherwise; get_smscode and user_login both return early at
     * 1, so only one of the two requests can be outstanding at a time.
     */
    private int ajaxing = 0;

    private String authtype = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.arguments = this.getArguments();
        System.out.println(this.arguments);

        // Paired with the unregister in onDestroy; without that, the bus would keep a reference to
        // this fragment after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    //Subscribe 代表着MessageEvent中的事件触发后所回调的方法：onMessageEvent的所在类中的方法名也可以修改成其他的，只要需要有订阅者注解一样
    //ThreadMode用来指定method中的逻辑在哪个线程中运行，
    //ThreadMode.MAIN:表示订阅method方法将在UI线程中运行
    //ThreadMode.POSTING:表示订阅者将在发送事件的线程中运行
    //等价于 ThreadMode 不写
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        JSONObject message = event.message;
        String event_type = message.getString("event_type");

        if(event_type.equals("login_back")){
            // Pops the hosting activity's support back stack twice in a row; any other event_type
            // is ignored.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected View onCreateView() {
        // Light status bar mode gives dark status bar icons over this screen's light background.
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_set_password, null);
        ButterKnife.bind(this, root);

        View body = root.findViewById(R.id.body);
        body.setPadding(0,  QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);

        // Listeners are attached after ButterKnife.bind, since the button fields are null until
        // binding runs.
        initEvent();
        initTopBar();

        return root;
    }

    private void initEvent(){
        get_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_smscode();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_login();
            }
        });
    }

    /**
     * Opens CommonHeaderActivity with the given url and title as extras.
     */
    private void toUrl(String url,String title){
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), CommonHeaderActivity.class);
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void initTopBar(){
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle("修改密码");
    }

    /**
     * Accepts exactly 11 digits whose first three match a listed prefix: "13812345678" passes (13,
     * then 8, then eight digits), "14012345678" fails because 14 must be followed by 5, 7 or 9,
     * and null or empty returns false before the regex runs.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        String telRegex = "^((13[0-9])|(14[579])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0135678])|(19[0-9]))\\d{8}$";
        return mobiles.matches(telRegex);
    }

    /**
     * Checks the phone, claims the ajaxing flag, then posts the phone to the SMS endpoint; on code
     * 200 it shows the server's data text and starts a countdown on the button.
     */
    private void get_smscode(){
        String tmp_mobile  = this.mobile.getText().toString();

        // A bad number stops here with a toast before the flag is touched, so it never blocks
        // later taps.
        if(tmp_mobile.isEmpty() || !this.isMobileNO(tmp_mobile)){
            Toast.makeText(this.getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.ajaxing == 1){
            return;
        }else{
            this.ajaxing = 1;
        }
        AppUtils.get_user_info();

        //设置OkGo请求的超时时间和其他公共参数
        this.builder = new OkHttpClient.Builder();

        //局部定义,不是全局
        this.builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));

        // tag(this) marks the request with this fragment, so OkGo can cancel it by that tag.
        PostRequest<JSONObject> request = OkGo.<JSONObject>post("https://app.example/api/sms/send")
                .tag(this)
                .client(this.builder.build())
                .headers("token", "")
                .params("phone", tmp_mobile);

        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                JSONObject jsonObject = response.body();
                SetPasswordFragment.this.console_debug(response.body());

                // Success is judged by code 200 inside the body; any other code shows the "error"
                // field and leaves the button without a countdown, so the user can ask again.
                if (jsonObject.getIntValue("code") == 200) {
                    Toast.makeText(getContext(), jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    // The timer is given the button, 60000 ms in total and a 1000 ms tick, i.e. 60
                    // ticks.
                    new CountDownTimerUtils(getContext(), get_smscode, 60000, 1000).start();
                }else{
                    Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Resetting the flag after the default error handling lets the user retry a failed
                // request.
                ajaxing = 0;
            }
        });
    }

    /**
     * Checks phone, then SMS code, then password, and stops at the first failure with a toast; a
     * valid phone with both other fields empty reports only the missing code.
     */
    private void user_login(){
        String tmp_mobile  = this.mobile.getText().toString();
        String tmp_password = this.edit_code.getText().toString();
        String tmp_code = this.code.getText().toString();

        if(tmp_mobile.isEmpty() || !this.isMobileNO(tmp_mobile)){
            this.toast_msg("请填写正确的手机号码");
            return;
        }else if(tmp_code.isEmpty()){
            this.toast_msg("验证码不能为空");
            return;
        }else if(tmp_password.isEmpty()){
            this.toast_msg("密码不能为空");
            return;
        }

        if(this.ajaxing == 1){
            return;
        }
        // Set only after all checks pass, so a rejected form never leaves the flag stuck at 1.
        this.ajaxing = 1;

        AppUtils.get_user_info();

        //设置OkGo请求的超时时间和其他公共参数
        this.builder = new OkHttpClient.Builder();

        //局部定义,不是全局
        this.builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        this.builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));

        // Same client setup as get_smscode; phone, code and password are sent as POST params.
        PostRequest<JSONObject> request = OkGo.<JSONObject>post("https://app.example/api/login/set_password")
                .tag(this)
                .client(this.builder.build())
                .headers("token", "")
                .params("phone", tmp_mobile)
                .params("code", tmp_code)
                .params("password", tmp_password);

        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                SetPasswordFragment.this.console_debug(response.body());
                JSONObject res = response.body();
                // This endpoint reports its text in "msg", unlike the SMS one, which uses "data"
                // and "error"; on 200 a dialog shows it and its OK button closes the dialog and
                // pops this fragment, otherwise a toast shows it and the form stays for another
                // try.
                if(res.getIntValue("code") == 200){
                    //修改密码成功
                    final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SetPasswordFragment.this.getActivity());
                    builder.setTitle("提示");
                    builder.setMessage(res.getString("msg"));
                    builder.setSkinManager(QMUISkinManager.defaultInstance(SetPasswordFragment.this.getContext()));
                    builder.addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            SetPasswordFragment.this.popBackStack();
                        }
                    });
                    builder.create(R.style.QMUI_Dialog).show();

                }else{
                    Toast.makeText(getContext(), res.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing = 0;
            }
        });
    }

    private void showProgress(){
        // Creates a new loading dialog on each call and keeps only the latest one in tipDialog.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress(){
        // Dismisses the dialog kept by showProgress, so showProgress must have run first or
        // tipDialog is null.
        tipDialog.dismiss();
    }
}
