/*
 * Shows a phone-number sign-up screen where the user requests an SMS code and then submits phone,
 * code and password to a registration endpoint, with two buttons that open agreement pages in
 * CommonHeaderActivity. Clicks wired in initEvent lead to get_smscode, user_login or toUrl. The
 * two network methods check the input locally first and share the ajaxing flag, so only one of
 * their requests runs at a time. A successful registration saves the returned data under the
 * userinfo preference, broadcasts events over EventBus and shows a dialog whose confirm button
 * posts login_back. The fragment listens on EventBus from onCreate to onDestroy, and on login_back
 * it pops two back-stack entries.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.Response;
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
import com.lorrono.tata.common.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends BaseFragment {
    private Bundle arguments;
    private QMUITipDialog tipDialog;
    /**
     * Request-in-flight flag, 0 when idle and 1 while an SMS or registration request is pending;
     * both request methods return early on 1, and every success and error callback sets it back to
     * 0.
     */
    private int ajaxing = 0;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.edit_code)
    EditText edit_code;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get_smscode)
    QMUIRoundButton get_smscode;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;
    @BindView(R.id.cb_checkbox)
    CheckBox cb_checkbox;
    @BindView(R.id.page_fuwu)
    Button page_fuwu;
    @BindView(R.id.page_yinsi)
    Button page_yinsi;
    private String authtype = "";

    /**
     * Replaced by a fresh builder on each request, so timeouts and cookie store from one call
     * never carry over to the next.
     */
    private OkHttpClient.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        System.out.println(arguments);
        // Registering here and unregistering in onDestroy keeps events arriving for the whole
        // fragment lifetime, including while its view is torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Called on the main thread when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // login_back is posted by this fragment's own success dialog; two pops remove this screen
        // and the entry beneath it, so the user lands two steps back.
        if(event.message.getString("event_type").equals("login_back")) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_register, null);
        // Binding must come before initEvent and initTopBar, which use the bound views; until then
        // those fields are null.
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height keeps the body from drawing under the status
        // bar after it is switched to light mode above.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0,0);
        initEvent();
        initTopBar();//初始化顶部导航栏

        return root;
    }

    private void initEvent() {
        get_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_smscode();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user_login();
            }
        });


        page_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toUrl("http://service.example/privacy-b.html", "\u670d\u52a1\u534f\u8bae");
            }
        });
        page_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toUrl("http://service.example/privacy.html", "\u9690\u79c1\u6761\u6b3e");
            }
        });
    }

    /**
     * Sends url and title as extras under the keys url and title and starts CommonHeaderActivity
     * on top of the current activity.
     */
    private void toUrl(String url, String title) {
        Bundle bundle = new Bundle();
        Intent it = new Intent(getActivity(), CommonHeaderActivity.class);
        bundle.putString("url", url);
        bundle.putString("title", title);
        it.putExtras(bundle);
        startActivity(it);
    }

    private void initTopBar() {

        //设置顶部导航状态栏
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    // 验证手机号码
    public static boolean isMobileNO(String mobiles) {

        // TextUtils.isEmpty returns true for null as well as for "", so matches is never called on
        // null.
        if (TextUtils.isEmpty(mobiles)) return false;

        // Accepts exactly 11 digits, a 1, a second digit, an allowed third digit for that group,
        // then 8 more. For example 13812345678 passes (138 then 12345678), 14012345678 fails
        // because 14 allows only 5, 7 or 9 next, and 1381234567 fails with one digit too few.
        String telRegex = "^((13[0-9])|(14[579])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0135678])|(19[0-9]))\\d{8}$";
        return mobiles.matches(telRegex);
    }


    //获取短信验证码
    private void get_smscode() {
        String mobileText = mobile.getText().toString();

        //验证失败
        if (mobileText.isEmpty() || !isMobileNO(mobileText)) {
            Toast.makeText(getContext(), "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked only after validation, so a bad number still gets its toast while a request is
        // pending.
        if (ajaxing == 1)
            return;

        ajaxing = 1;
        JSONObject json = new JSONObject();
        AppUtils.get_user_info();


        // A new client per request with 2000 ms read, write and connect timeouts and its own
        // in-memory cookie store, so cookies received here stay within this client and are not
        // seen by the registration request.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        CookieJarImpl cookieJar = new CookieJarImpl(new MemoryCookieStore());
        builder.cookieJar(cookieJar);

        // Tagging with this fragment lets OkGo match or cancel the request by tag; the phone goes
        // as a form parameter.
        OkGo.<JSONObject>post("https://service.example/api/sms/send")
                .tag(this)
                .client(builder.build())
                .headers("token", "")
                .params("phone", mobileText)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Cleared before the body is read, so a rejected number (code other than
                        // 200) still lets the user tap again at once.
                        ajaxing = 0;

                        JSONObject commonjson = response.body();
                        console_debug(response.body());

                        // fastjson getIntValue yields 0 when code is absent, which falls into the
                        // else branch.
                        if (commonjson.getIntValue("code") == 200) {
                            Toast.makeText(getContext(), commonjson.getString("data"), Toast.LENGTH_SHORT).show();
                            //倒计时
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(getContext(), get_smscode, 60000L, 1000L);
                            mCountDownTimerUtils.start();

                        } else {
                            Toast.makeText(getContext(), commonjson.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // After the shared JsonCallback error handling, resetting the flag lets
                        // the user retry after a timeout or network failure.
                        ajaxing = 0;
                    }
                });
    }

    //用户注册
    private void user_login() {
        String mobileText = mobile.getText().toString();
        String password = edit_code.getText().toString();
        String codeText = code.getText().toString();

        //是否阅读了协议
        if (!cb_checkbox.isChecked()) {
            toast_msg("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u300a\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u6761\u6b3e\u300b");
            return;
        }

        //手机号码验证
        if (mobileText.isEmpty() || !isMobileNO(mobileText)) {
            toast_msg("\u8bf7\u586b\u5199\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
            return;
        }
        //验证码验证
        if (codeText.isEmpty()) {
            toast_msg("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\u300b");
            return;
        }
        //密码不能为空
        if (password.isEmpty()) {
            toast_msg("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\u300b");
            return;
        }

        // As in get_smscode, the in-flight check follows validation.
        if (ajaxing == 1)
            return;

        ajaxing = 1;
        AppUtils.get_user_info();

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        CookieJarImpl cookieJar = new CookieJarImpl(new MemoryCookieStore());
        builder.cookieJar(cookieJar);

        // Sends phone, SMS code, an empty invite value and the password as form parameters on a
        // fresh client built as above.
        OkGo.<JSONObject>post("https://service.example/api/login/register")
                .tag(this)
                .client(builder.build())
                .headers("token", "")
                .params("phone", mobileText)
                .params("code", codeText)
                .params("invite", "")
                .params("password", password)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;

                        console_debug(response.body());

                        JSONObject resTxt = response.body();

                        if (resTxt.getIntValue("code") == 200) {
                            // On code 200 the data object is stored as a JSON string under the
                            // userinfo key.
                            PreferenceUtils.setString("userinfo", resTxt.getJSONObject("data").toString());
                            JSONObject eventData = new JSONObject();
                            eventData.put("event_type", "reg_login_successEvent");

                            // 发出消息
                            EventBus.getDefault().post(new MessageEvent(eventData));

                            // eventData is reused, and event_type is overwritten after the first
                            // post, so the second MessageEvent carries userinfo_update.
                            eventData.put("event_type", "userinfo_update");
                            // 发出消息
                            EventBus.getDefault().post(new MessageEvent(eventData));
                            // The dialog shows the server's msg; its one confirm action dismisses
                            // it and posts login_back, which onMessageEvent above handles by
                            // popping two back-stack entries.
                            QMUIDialog.MessageDialogBuilder msgbuilder = new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("\u63d0\u793a")
                                    .setMessage(resTxt.getString("msg"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "\u786e\u5b9a", 0, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {

                                            dialog.dismiss();
                                            //通知返回上一页
                                            JSONObject eventData = new JSONObject();
                                            eventData.put("event_type", "login_back");
                                            // 发出消息
                                            EventBus.getDefault().post(new MessageEvent(eventData));

                                        }
                                    });

                            QMUIDialog dialog = msgbuilder.create(R.style.QMUI_Dialog);
                            dialog.show();

                        } else {
                            // Registration failures show the msg field, while get_smscode shows
                            // the error field.
                            Toast.makeText(getContext(), resTxt.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Builds a new loading tip dialog on each call and keeps it in tipDialog; hideProgress
     * dismisses whatever tipDialog holds, so it must follow a showProgress call.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("\u6b63\u5728\u52a0\u8f7d")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }
}
