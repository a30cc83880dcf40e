/*
 * Phone-binding screen. The user asks for an SMS code, then submits the number and code together
 * with the sign-in profile passed in the fragment arguments, or skips binding and registers with
 * the profile alone. Each action builds a JSON body from AppUtils' base post data, the stored user
 * token and an inner data object, then sends it with OkGo and reads the status, msg or message,
 * and error fields from the reply. The shared ajaxing flag allows only one request at a time. On
 * success, submit and skip store the returned user data, post EventBus events and show a confirm
 * dialog.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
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

public class LoginBlindFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.edit_code)
    EditText edit_code;
    @BindView(R.id.get_smscode)
    QMUIRoundButton get_smscode;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;
    @BindView(R.id.btn_skip)
    QMUIRoundButton btn_skip;

    /**
     * Read once in onCreate. user_login and wxreg expect it to hold a "data" JSON string and an
     * "authtype" string.
     */
    private Bundle arguments;
    /**
     * Replaced by a new builder on every request, so settings from one call do not carry into the
     * next.
     */
    private OkHttpClient.Builder builder;
    /**
     * Set by showProgress and dismissed by hideProgress; only wxreg uses the pair.
     */
    private QMUITipDialog tipDialog;
    /**
     * Holds 1 while any of the three requests is in flight and 0 otherwise. Each action returns
     * early when it is 1, so taps on any button are ignored until the success or error callback
     * resets it.
     */
    private int ajaxing = 0;
    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        System.out.println(arguments);
    }
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        // Inflated with no parent container, so the root's layout params are not resolved against
        // a parent.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_loginblind, null);
        // Binding must come before initEvent and initTopBar, because both use the bound button and
        // top bar fields.
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height keeps the body content below the status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initEvent();
        initTopBar();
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
            public void onClick(View v) {
                user_login();
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxreg();
            }
        });
    }
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle("绑定手机");
    }

    /**
     * Accepts exactly 11 digits that start with one of the listed prefixes. For example,
     * "13812345678" matches "138" followed by eight digits and returns true, while "12012345678"
     * returns false because no prefix starts with "12".
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches("^((13[0-9])|(14[579])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0135678])|(19[0-9]))\\d{8}$");
    }
    private void get_smscode()
    {
        String mobile1 = mobile.getText().toString();

        // isMobileNO already rejects empty text, so the isEmpty check only short-circuits the
        // regex.
        if(mobile1.isEmpty() || !isMobileNO(mobile1))
        {
            Toast.makeText(getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Validation runs before the busy check, so invalid input still shows the toast while a
        // request is pending.
        if(ajaxing == 1) return;
        ajaxing = 1;
        JSONObject s_data = new JSONObject();
        JSONObject  user_info_obj =  AppUtils.get_user_info();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        // The token comes from the stored user info; the inner data object carries the action name
        // and the number.
        post_data.put("token",user_info_obj.getString("Token"));
        s_data.put("action", "get_smscode");
        s_data.put("mobile", mobile1);
        post_data.put(
                "data",
                s_data
        );
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        // Each request gets its own empty in-memory cookie store, so cookies set by one response
        // are not sent with the next request built here.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        OkGo.<JSONObject>post("api/ajax.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        ajaxing = 0;
                        JSONObject resp_data =  response.body();
                        console_debug(response.body());

                        // getIntValue yields 0 when status is missing, so such a reply takes the
                        // error branch.
                        if(resp_data.getIntValue("status")==1)
                        {
                            Toast.makeText(getContext(),  resp_data.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The countdown is attached to the get_smscode button and runs 60000
                            // ms in 1000 ms steps, which gives 60 ticks.
                            new CountDownTimerUtils(getContext(), get_smscode, 60000, 1000).start();
                        }
                        else
                        {
                            Toast.makeText(getContext(), resp_data.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response)
                    {
                        // The flag is reset after the superclass handles the error, so the user
                        // can try again.
                        super.onError(response);
                        ajaxing = 0;
                    }

                });
    }
    /**
     * Sends the number, the code and the passed profile to the login endpoint. Both inputs are
     * checked before the busy flag is taken.
     */
    private void user_login()
    {
        String mobile1 = mobile.getText().toString();
        String verifyCode = edit_code.getText().toString();
        JSONObject s_data = new JSONObject();
        if(mobile1.isEmpty() || !isMobileNO(mobile1))
        {
            toast_msg("请填写正确的手机号码");
            return;
        }
        if(verifyCode.isEmpty())
        {
            toast_msg("验证码不能为空》");
            return;
        }
        if(ajaxing == 1) return;
        ajaxing = 1;
        JSONObject  user_info_obj =  AppUtils.get_user_info();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token",user_info_obj.getString("Token"));
        s_data.put("username", mobile1);
        s_data.put("verifycode",verifyCode);
        // Parsed from the string argument; the resulting object is nested as-is inside the data
        // object.
        JSONObject obj = JSON.parseObject(arguments.getString("data"));
        // Selects qq_user_info when authtype equals "QQ" exactly, and wechat_user_info for any
        // other value. The comparison is case-sensitive, so "qq" would select wechat_user_info.
        if(arguments.getString("authtype").equals("QQ")) {
            s_data.put("qq_user_info", obj);
        }
        else
        {
            s_data.put("wechat_user_info", obj);
        }
        post_data.put(
                "data",
                s_data
        );

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        OkGo.<JSONObject>post("api/user.login.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject resp_data =  response.body();

                        if(resp_data.getIntValue("status")==1)
                        {
                            // Stores the reply's data object as a JSON string under the userinfo
                            // key, replacing any earlier value.
                            PreferenceUtils.setString("userinfo", resp_data.getJSONObject("data").toString());

                            //通知更新用户信息
                            JSONObject obj = new JSONObject();
                            // Two events are posted in order through the default EventBus,
                            // reg_login_successEvent and then userinfo_update, both built from the
                            // same object.
                            obj.put("event_type","reg_login_successEvent");
                            EventBus.getDefault().post(new MessageEvent(obj));

                            obj.put("event_type","userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(obj));

                            // The dialog shows the reply's message field, whereas the SMS path
                            // reads msg.
                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(resp_data.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();

                                            // login_back is posted only after the user confirms
                                            // the dialog.
                                            JSONObject obj = new JSONObject();
                                            obj.put("event_type","login_back");
                                            EventBus.getDefault().post(new MessageEvent(obj));
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();

                        }
                        else
                        {
                            Toast.makeText(getContext(), resp_data.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response)
                    {
                        super.onError(response);
                        ajaxing = 0;
                    }

                });
    }
    /**
     * Skips phone binding. Only the passed profile is sent to the registration endpoint, with no
     * number, no code and no input checks, and a loading dialog is shown while the request waits.
     */
    private void wxreg()
    {
        if(ajaxing == 1) return;
        ajaxing = 1;
        showProgress();
        JSONObject s_data = new JSONObject();
        JSONObject  user_info_obj =  AppUtils.get_user_info();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token",user_info_obj.getString("Token"));

        JSONObject obj = JSON.parseObject(arguments.getString("data"));
        if(arguments.getString("authtype").equals("QQ")) {
            s_data.put("qq_user_info", obj);
        }
        else
        {
            s_data.put("wechat_user_info", obj);
        }
        post_data.put(
                "data",
                s_data
        );
        // A fresh builder with no timeout or cookie settings, so the client library's defaults
        // apply to this request.
        builder = new OkHttpClient.Builder();
        OkGo.<JSONObject>post("api/user.wxreg.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        // The loading dialog is dismissed before the reply is examined, on both
                        // the success path and the error path.
                        hideProgress();
                        ajaxing = 0;
                        JSONObject resp_data =  response.body();

                        if(resp_data.getIntValue("status")==1)
                        {

                            // Unlike user_login, this path posts only userinfo_update, without
                            // reg_login_successEvent.
                            PreferenceUtils.setString("userinfo", resp_data.getJSONObject("data").toString());
                            //通知更新用户信息
                            JSONObject obj = new JSONObject();
                            obj.put("event_type","userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(obj));

                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(resp_data.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            JSONObject obj = new JSONObject();
                                            obj.put("event_type","login_back");
                                            EventBus.getDefault().post(new MessageEvent(obj));
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();
                        }
                        else
                        {
                            toast_msg(resp_data.getString("error"));

                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response)
                    {
                        super.onError(response);
                        ajaxing = 0;
                        hideProgress();
                    }

                });
    }
    /**
     * Builds a new loading dialog on each call and keeps only the latest one in tipDialog, which
     * hideProgress dismisses.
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
}
