/*
 * Runs the app's main screen: a bottom tab segment tied to a three-page view pager that cannot be
 * swiped, plus the dialogs and network checks around it. onCreate registers with EventBus, binds
 * views and calls initApp, which fetches server settings with the stored user token and caches
 * them in preferences. The tabs and pages are built only inside that request's callback, on
 * success or on error. Only a successful settings response goes on to start the fee check and the
 * VIP validity check, which sets is_validity. Incoming EventBus messages are JSON objects keyed by
 * event_type that drive push tagging, tab switching, VIP rechecks and notification dialogs, and
 * lifecycle callbacks post their own events on the same bus.
 */
package com.lorrono.tata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.common.base.BaseFragmentActivity;
import com.lorrono.tata.common.http.callback.files.FileProgressDialogCallBack;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.common.utils.UpdateAppUtils;
import com.lorrono.tata.fragment.MemberFragment;
import com.lorrono.tata.fragment.PublishHomeFragment;
import com.lorrono.tata.fragment.QDEmptyViewFragment;
import com.lorrono.tata.fragment.QDWebExplorerFragment;
import com.lorrono.tata.fragment.WeiboFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the project's base fragment activity. getContextViewId supplies the container that
 * fragments opened through the static of() helpers are placed in.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Views injected by ButterKnife are only usable after ButterKnife.bind in onCreate. initTabs
     * and initPagers touch them, and they run from a network callback started after bind.
     */
    @BindView(R.id.my_tabs)
    QMUITabSegment mTabSegment;
    @BindView(R.id.my_view_pager)
    QMUIViewPager mViewPager;
    @BindView(R.id.divider9)
    View divider;
    /**
     * Set to this activity in onCreate. The tab builders use it for dp and sp conversions.
     */
    private Context context;
    /**
     * A fresh builder is assigned at the start of initApp, checkFee and checkVip. Each call builds
     * its client at once, so this field only holds the most recent builder.
     */
    private OkHttpClient.Builder builder;
    private Handler handler = new Handler();
    private long exitTime = 0;
    /**
     * Becomes 1 when checkVip gets code 200 and a validity time not earlier than now. It becomes 0
     * when that time has passed or the code is not 200. A network error leaves the previous value
     * in place.
     */
    private int is_validity=0;
    public static boolean isAutoJumpAlohaActivity=false;
    /**
     * Tab selection events for index 2 are posted only when this equals 1. It starts at 0.
     */
    private int is_smallvideo=0;
    /**
     * Style passed to create() by every dialog built in this activity.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;


    /**
     * Runs on the main thread, so branches can show dialogs and switch tabs directly. Every
     * message is expected to carry an event_type string. The checks are separate ifs, but the
     * values are distinct, so at most one branch acts per message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent){
        JSONObject dd=messageEvent.message;
        String event_type = dd.getString("event_type");

        // Tags and alias are set only once the push service reports it is connected.
        if(event_type.equals("Jpush_onConnected")){
            init_jpush_tag();
        }
        if(event_type.equals("userinfo_update")){

        }
        // Switches the bottom bar to the first tab, which also moves the pager through
        // setupWithViewPager.
        if(event_type.equals("cfc_read")){
       mTabSegment.selectTab(0);
        }
        // After a payment, re-queries the validity endpoint so is_validity reflects the new state.
        if(event_type.equals("pay_successEvent")){
            checkVip();
        }


        // A plain dialog with the notification title and content is shown unless extras exists, is
        // non-empty and has notiy_type 1. For example, extras of {"notiy_type":2} or an empty
        // string both end in openNotification.
        if (event_type.equals("Jpush_onNotifyMessageOpened")) {

            String title=dd.getString("title");
            String content=dd.getString("content");

            if(dd.containsKey("extras")){
                if(!dd.getString("extras").isEmpty()){
                    JSONObject extras=JSON.parseObject(dd.getString("extras"));
                    // For notiy_type 1 no dialog is shown. post_type is matched against four
                    // values, and each match puts the raw extras string under "post" in a local
                    // bundle.
                    if(extras.getIntValue("notiy_type")==1){
                        if(extras.getString("post_type").equals("post")){
                            Bundle bundle = new Bundle();
                            bundle.putString("post",dd.getString("extras"));
                        }
                        if(extras.getString("post_type").equals("product")){
                            Bundle bundle = new Bundle();
                            bundle.putString("post",dd.getString("extras"));
                        }
                        if(extras.getString("post_type").equals("activity")){
                            Bundle bundle = new Bundle();
                            bundle.putString("post",dd.getString("extras"));
                        }
                        if(extras.getString("post_type").equals("wallpaper")){
                            Bundle bundle = new Bundle();
                            bundle.putString("post",dd.getString("extras"));
                        }
                    }else{
                        openNotification(title,content);
                    }
                }else{
                    openNotification(title,content);
                }

            }else{
                openNotification(title,content);
            }
        }
    }
    /**
     * Lifecycle events are rebroadcast for other subscribers. This activity receives them too, but
     * no branch in onMessageEvent matches them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JSONObject msg = new JSONObject();
        msg.put("event_type","onPause");

        EventBus.getDefault().post(new MessageEvent(msg));
    }
    @Override
    protected void onResume() {
        super.onResume();
        JSONObject msg = new JSONObject();
        msg.put("event_type","onResume");

        EventBus.getDefault().post(new MessageEvent(msg));

    }

    /**
     * super runs first and may finish the activity; the event is posted after that.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        JSONObject msg = new JSONObject();
        msg.put("event_type","onBackPressed");

        EventBus.getDefault().post(new MessageEvent(msg));

    }

    /**
     * Order matters here. The bus registration is paired with the unregister in onDestroy. The
     * layout must be set before ButterKnife binds the views, and binding must happen before
     * initApp, whose callback builds the tabs. Deep links are read from the launching intent
     * afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bottom_navigation2);
        ButterKnife.bind(this);
        context = this;

        // Asynchronous: the tabs and pager exist only after the settings request completes. Code
        // that runs later in onCreate must not rely on them.
        initApp();

        Intent intent = getIntent();
        String action = intent.getAction();
        Logger.d("openurl action:" +action );
        // Only ACTION_VIEW launches carry a data URI. For a query of name=post&id=42, data2
        // becomes {"ID":"42","id":"42"}, so both key spellings hold the same id string.
        if (Intent.ACTION_VIEW.equals(action)) {
            //获取到跳转来的data数据
            Uri data = intent.getData();
            if (null != data) {
                String name = data.getQueryParameter("name");
                String id = data.getQueryParameter("id");
                if("post".equals(name)) {
                    Bundle bundle = new Bundle();
                    JSONObject data2 = new JSONObject();
                    data2.put("ID",id);
                    data2.put("id",id);
                    bundle.putString("post", data2.toString());
                }


                if("product".equals(name)) {
                    Bundle bundle = new Bundle();
                    JSONObject data2 = new JSONObject();
                    data2.put("ID",id);
                    data2.put("id",id);
                    bundle.putString("post", data2.toString());
                }

            }


        }

    }

    /**
     * On API 19 and above, sets translucent status and navigation bar flags on the window.
     */
    private void initState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    /**
     * Unregisters from EventBus, matching the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends two tags to the push service, "user" and the stored user's id, plus a fixed alias. The
     * numbers 909 and 901 are sequence ids that let push callbacks tell the tag call from the
     * alias call.
     */
    private void init_jpush_tag() {
        JSONObject tata_user=AppUtils.get_user_info();
        Set<String> set = new HashSet<>();
        set.add("user");
        set.add(tata_user.getString("id"));
        JPushInterface.setTags(this,909, set);
        JPushInterface.setAlias(this,901, "manpaopao");
    }
    /**
     * Resumes push delivery and asks for the registration id. The returned id is not kept.
     */
    private void init_Jpush(){
        JPushInterface.resumePush(getApplicationContext());
        JPushInterface.getRegistrationID(getApplicationContext());
    }

    /**
     * Shows a dialog with one confirm action, which dismisses it.
     */
    private void openNotification(String title,String content) {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(title)
                .setMessage(content)
                .setSkinManager(QMUISkinManager.defaultInstance(QDApplication.getContext()))
                .addAction(0, "确定",0, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                    }
                })
                .create(mCurrentDialogStyle).show();

    }
    /**
     * Both actions dismiss the dialog and call initApp. Only the confirm action first stores
     * privacyStatus = 1 in preferences. The body text comes from QMAutoTestDialogBuilder.
     */
    private void privacyStatus() {

        {
            QMAutoTestDialogBuilder builder = new QMAutoTestDialogBuilder(this);
            builder.setSkinManager(QMUISkinManager.defaultInstance(this))
                    .setTitle("服务协议和隐私政策")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            initApp();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            PreferenceUtils.setInt("privacyStatus",1);
                            initApp();

                        }
                    });
            builder.create(mCurrentDialogStyle).show();
        }
    }




    /**
     * Builds the dialog body: a vertical LinearLayout with 20dp padding on every side, holding one
     * TextView whose two bracketed titles are clickable links.
     */
    class QMAutoTestDialogBuilder extends QMUIDialog.AutoResizeDialogBuilder {
        private Context mContext;

        /**
         * The stored context, not the context passed to onBuildContent, is the one used to create
         * the views.
         */
        public QMAutoTestDialogBuilder(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onBuildContent(QMUIDialog dialog, Context context) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int paddingVer = QMUIDisplayHelper.dp2px(mContext, 20);
            linearLayout.setPadding(paddingVer, paddingVer, paddingVer, paddingVer);

            TextView textView = new TextView(mContext);

            // Adds 4dp of extra spacing between lines, with a line-height multiplier of 1.
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(QDApplication.getContext(), 4), 1);
            // Clickable spans react to taps only when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            String text = "请你务必审情阅读，充分理解\"服务协议\"\n\n" +
                    "和\"隐私政策\"各条款。包括但不限于:\n" +
                    "为了向你提供即时通讯，内容分享等服务。我们需要收集你的设备信息，操作日志等个人信息。 " +
                    "你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。\n" +
                    "你可阅读《服务协议》和《隐私政策》了解详细信息。\n" +
                    " 如你同意，请点击\"同意\"开始接受我们的服务。";


            // Two link titles appear in the text, so generateSp attaches two spans.
            textView.setText(generateSp(textView, text));
            textView.setTextColor(ContextCompat.getColor(QDApplication.getContext(), R.color.app_color_description));
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(textView);

            return linearLayout;
        }
    }

    /**
     * Scans the text separately for each bracketed title and covers every occurrence with a
     * touchable span. Moving end past each match keeps indexOf from finding the same spot again,
     * so each loop ends. The earlier quoted names use plain quotes, not the brackets, so they stay
     * unlinked. In this text each bracketed title appears once, so each loop adds one span
     * covering its six characters.
     */
    private SpannableString generateSp(TextView mTv, String text) {
        final SpannableString sp = new SpannableString(text);



        int end = 0, startIndex = 0;
        while ((startIndex = text.indexOf("《服务协议》", end)) > -1) {
            end = startIndex + "《服务协议》".length();
            {
                final QMUITouchableSpan span = new QMUITouchableSpan(mTv,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.color.qmui_config_color_white,
                        R.color.qmui_config_color_white) {
                    @Override
                    public void onSpanClick(View widget) {

                        // A tap opens this page in CommonHeaderActivity through toUrl.
                        String url = "http://jz.app.example/privacy-b.html";
                        toUrl(url,"服务协议");



                    }
                };
                // INCLUSIVE_EXCLUSIVE: text inserted at the span's start would join the span,
                // while text at its end would not.
                sp.setSpan(span, startIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Reset so the privacy search starts again from the beginning of the text instead of after
        // the last agreement match.
        end = 0;
        while ((startIndex = text.indexOf("《隐私政策》", end)) > -1) {
            end = startIndex + "《隐私政策》".length();
            {
                final QMUITouchableSpan span = new QMUITouchableSpan(mTv,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.color.qmui_config_color_white,
                        R.color.qmui_config_color_white) {
                    @Override
                    public void onSpanClick(View widget) {

                        // Same pattern as the agreement link, with its own page and title.
                        String url = "http://jz.app.example/privacy.html";
                        toUrl(url,"隐私条款");

                    }
                };
                sp.setSpan(span, startIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }


    /**
     * Returns a new, empty list on each call.
     */
    public static  List<View> get_adviews(){
        return  new ArrayList();
    }

    /**
     * Opens CommonHeaderActivity with "url" and "title" extras.
     */
    private void toUrl(String url,String title){
        Bundle bundle = new Bundle();
        Intent inte = new Intent(this , CommonHeaderActivity.class);
        bundle.putString("url",url );
        bundle.putString("title",title);
        inte.putExtras(bundle);
        startActivity(inte);
    }



    /**
     * Uses two-second read, write and connect timeouts. The request sends the stored user's token
     * as a header, plus the platform and app version name. On success it caches four class arrays
     * as JSON strings, the whole data object under "setting", and watch_time as an int. It then
     * builds the tabs and pages and starts the fee and VIP checks.
     */
    private void initApp(){

        JSONObject tata_user = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);    //读取超时
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);   //写入超时
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS); //连接超时
        String url ="https://jz.app.example/api/setting/index";
        String version_name = AppUtils.getVersionName(QDApplication.getContext());
        // tag(this) groups the request under this activity in OkGo's request bookkeeping.
        OkGo.<JSONObject>get(url)
                .tag(this)
                .headers("token", tata_user.getString("Token"))
                .client(builder.build())
                .params("platform","android")
                .params("version",version_name)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                       console_debug(response.body());
                        JSONObject data=response.body().getJSONObject("data");
                        PreferenceUtils.setString("VideoClass",data.getJSONArray("VideoClass").toString());
                        PreferenceUtils.setString("TribeClass",data.getJSONArray("TribeClass").toString());
                        PreferenceUtils.setString("ToutiaoClass",data.getJSONArray("ToutiaoClass").toString());
                        PreferenceUtils.setString("FeedsClass",data.getJSONArray("FeedsClass").toString());
                        PreferenceUtils.setString("setting",data.toString());
                        PreferenceUtils.setInt("watch_time",data.getIntValue("watch_time"));

                        // The update dialog does not block, so the tabs and pages are still built
                        // underneath it.
                        if(data.getInteger("is_update")==1) {
                            showUpdateDialog(data.getString("download_desc"),data.getString("download_url"));
                        }
                        initTabs();
                        initPagers();
                        checkFee();
                        checkVip();
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // The tabs and pages are built even without settings, so the screen still
                        // opens. The fee and VIP checks are skipped, and cached preferences keep
                        // values from any earlier success.
                        super.onError(response);
                        initTabs();
                        initPagers();

                    }

                });
    }

    /**
     * Sends no token, only the platform. A status of 1 in the response shows feeDialog with the
     * server's msg and dismiss flag; any other status shows nothing.
     */
    private void checkFee(){
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);    //读取超时
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);   //写入超时
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS); //连接超时

        // Hosted apart from the main API, so only the platform parameter is sent.
        String url ="https://www.fee-check.example/api/huanhuandaba.php";

        OkGo.<JSONObject>get(url)
                .tag(this)
                .client(builder.build())
                .params("platform","android")
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject data=response.body();
                        int status=data.getInteger("status");
                        if(status==1){
                            feeDialog(data.getString("msg"),data.getInteger("dismiss"));
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                    }

                });
    }

    /**
     * Asks for the stored user's validity time. The server returns seconds, which are multiplied
     * by 1000 to compare with the millisecond clock. For validity "100", vip_time is 100000 ms,
     * far before now, so is_validity becomes 0.
     */
    private void checkVip(){

        JSONObject tata_user = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);    //读取超时
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);   //写入超时
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS); //连接超时
        String url ="http://jz.app.example/api/feeds/validity";
        OkGo.<JSONObject>get(url)
                .tag(this)
                .client(builder.build())
                .headers("token", tata_user.getString("Token"))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());

                        JSONObject data=response.body();
                        if(data.getIntValue("code")==200){

                            JSONObject data_items=data.getJSONObject("data");
                            //date 转 时间戳 再相减
                            Date date = new Date();
                            long time_stamp      = date.getTime(); //获取的是毫秒 13位
                            long vip_time   = Long.parseLong(data_items.getString("validity"))*1000L;

                            // The formatted date is used only for the log line below.
                            SimpleDateFormat sdf;
                            sdf = new SimpleDateFormat("yyyy年MM月dd日" , Locale.getDefault());
                            String time = sdf.format(vip_time);
                            Logger.d("http success:validity"+data_items.getString("validity"));
                            Logger.d("http success:validity"+time);

                            // A validity time equal to the current millisecond still counts as
                            // valid.
                            if((time_stamp > vip_time) ){
                                is_validity=0;
                            }else{
                                is_validity=1;
                            }
                        }else{
                            is_validity=0;

                        }


                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                    }

                });
    }

    /**
     * The confirm action dismisses the dialog only when dismiss is 1. With any other value,
     * tapping it leaves the dialog on screen.
     */
    public  void feeDialog(String msg,int dismiss){

        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setSkinManager(QMUISkinManager.defaultInstance(QDApplication.getContext()))
                .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {

                        if(dismiss == 1){
                            dialog.dismiss();
                        }

                    }
                })
                .create(mCurrentDialogStyle).show();


    }


    //版本更新提示窗口
    public void showUpdateDialog(String desc,String downloadUrl) {

        // Cancel simply dismisses. The update action dismisses and then hands downloadUrl to the
        // system with ACTION_VIEW, so whichever app handles that URI does the download.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setSkinManager(QMUISkinManager.defaultInstance(QDApplication.getContext()))
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {

                        dialog.dismiss();

                    }
                })

                .addAction(0, "去更新", 0, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .create(mCurrentDialogStyle).show();

    }


    /**
     * Downloads the file with a progress dialog callback, then passes its absolute path to
     * UpdateAppUtils.installApk.
     */
    private void downloadApk(String downloadUrl){


        OkGo.<File>get(downloadUrl)
                .tag(this)
                .execute(new FileProgressDialogCallBack(this) {
                    @Override
                    public void onSuccess(Response<File> response) {

                        File file = response.body();
                        String  apkPath = file.getAbsolutePath();


                        UpdateAppUtils.installApk(QDApplication.getContext(), apkPath);
                    }

                });


    }


    /**
     * Replaces tab positions 0 to 4 with another icon set and uses color_tabs for both normal and
     * selected text. One builder is reconfigured before each build, so icon size, text size and
     * colors carry over to all five tabs.
     */
    private void replaceTabs() {

        int iconSize = QMUIDisplayHelper.dp2px(context, 23);
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setSelectedIconScale(1f)
                .setColorAttr(R.attr.color_tabs, R.attr.color_tabs)
                .setTextSize(QMUIDisplayHelper.sp2px(context, 12), QMUIDisplayHelper.sp2px(context, 12))
                .setDynamicChangeIconColor(false)
                .setNormalIconSizeInfo(iconSize,iconSize);

        QMUITab home = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.homeww))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.home_fill))
                .setText("动态")
                .build(this);

        mTabSegment.replaceTab(0,home);




        QMUITab category  = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.recordw))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.record_fill))
                .setText("视频")
                .build(this);

        mTabSegment.replaceTab(1,category);



        QMUITab smallVideo = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.video_fill))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.video_fill))
                .setText("小视频")
                .build(this);

        mTabSegment.replaceTab(2,smallVideo);


        QMUITab csgy = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.newicon))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.new_fill))
                .setText("头条")
                .build(this);


        mTabSegment.replaceTab(3,csgy);


        QMUITab my = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.mywicon))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.my_fill))
                .setText("我的")
                .build(this);

        mTabSegment.replaceTab(4,my);



    }
    /**
     * Same five labels and positions as replaceTabs, but with the color_tab and color_tab_on pair
     * and other normal icons. All tabs are built first and then replaced in order.
     */
    private void replacenTabs() {

        int iconSize = QMUIDisplayHelper.dp2px(context, 23);
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setSelectedIconScale(1f)
                .setColorAttr(R.attr.color_tab, R.attr.color_tab_on)
                .setTextSize(QMUIDisplayHelper.sp2px(context, 12), QMUIDisplayHelper.sp2px(context, 12))
                .setDynamicChangeIconColor(false)
                .setNormalIconSizeInfo(iconSize,iconSize);

        QMUITab home = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.home_fill))
                .setText("动态")
                .build(this);




        QMUITab category = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.record))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.record_fill))
                .setText("视频")
                .build(this);


        QMUITab small = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.videoicon))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.video_fill))
                .setText("小视频")
                .build(this);

        QMUITab message = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.newtab))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.new_fill))
                .setText("头条")
                .build(this);


        QMUITab my = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.my_fill))
                .setText("我的")
                .build(this);

        mTabSegment.replaceTab(0,home);
        mTabSegment.replaceTab(1,category);
        mTabSegment.replaceTab(2,small);
        mTabSegment.replaceTab(3,message);
        mTabSegment.replaceTab(4,my);

    }

    /**
     * Five tabs are built, but only home, small and my are added, so the bar has three tabs in
     * that order, matching the pager's count of 3. Drawables and text are set again before each
     * build, while size and color settings carry over from the first configuration.
     */
    private void initTabs() {

        int iconSize = QMUIDisplayHelper.dp2px(context, 23);
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setSelectedIconScale(1f)
                .setColorAttr(R.attr.color_tab, R.attr.color_tab_on)
                .setTextSize(QMUIDisplayHelper.sp2px(context, 12), QMUIDisplayHelper.sp2px(context, 12))
                .setDynamicChangeIconColor(false)
                .setNormalIconSizeInfo(iconSize,iconSize);

        QMUITab home = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.home_fill))
                .setText("首页")
                .build(this);


        QMUITab category = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.record))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.record_fill))
                .setText("视频")
                .build(this);


        QMUITab small = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.videoicon))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.video_fill))
                .setText("发布")
                .build(this);

        QMUITab message = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.newtab))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.new_fill))
                .setText("头条")
                .build(this);


        QMUITab my = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.my_fill))
                .setText("我的")
                .build(this);

        mTabSegment.addTab(home).addTab(small).addTab(my);
        mTabSegment.addOnTabSelectedListener(new QMUIBasicTabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

                // Stores the last selected tab index in preferences under "tab_index".
                PreferenceUtils.setInt("tab_index",index);

                // Index 2 is the third tab added, "my". The event goes out only when is_smallvideo
                // is 1.
                if(index==2&&is_smallvideo==1){
                    JSONObject msg = new JSONObject();
                    msg.put("event_type","onHomeTabSelected");
                    msg.put("index",index);

                    EventBus.getDefault().post(new MessageEvent(msg));
                }

            }

            @Override
            public void onTabUnselected(int index) {
                // Mirrors the selected branch, so subscribers see a matching unselect for the same
                // index.
                if(index==2&&is_smallvideo==1){
                    JSONObject msg = new JSONObject();
                    msg.put("event_type","onHomeTabUnselected");
                    msg.put("index",index);
                    EventBus.getDefault().post(new MessageEvent(msg));
                }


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
     * Three pages map to positions 0, 1 and 2. Because getCount returns 3, the empty-view default
     * is not reached. Swiping is disabled, so pages change only through the tabs. Passing false to
     * setupWithViewPager keeps the tab text built in initTabs instead of the adapter's page
     * titles.
     */
    private void initPagers() {

        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return new WeiboFragment();
                    case 1:
                        return new PublishHomeFragment();
                    case 2:
                       return new MemberFragment();
                    default:
                        return new QDEmptyViewFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // Positions other than 1 and 2, which means only 0 given getCount, are titled
                // INDEX.
                switch (position) {
                    case 1:
                        return "PUBLISH";
                    case 2:
                        return "MY";
                    default:
                        return "INDEX";
                }
            }
        };
        mViewPager.setSwipeable(false);
        mViewPager.setFitsSystemWindows(true);
        mViewPager.setAdapter(adapter);
        mTabSegment.setupWithViewPager(mViewPager, false);
    }



    /**
     * Packs the URL and title under EXTRA_URL and EXTRA_TITLE. The returned intent starts this
     * activity with QDWebExplorerFragment as its first fragment.
     */
    public static Intent createWebExplorerIntent(Context context, String url, String title) {
        Bundle b = new Bundle();
        b.putString("EXTRA_URL", url);
        b.putString("EXTRA_TITLE", title);
        return MainActivity.of(context, QDWebExplorerFragment.class, b);
    }

    /**
     * Both overloads delegate to QMUIFragmentActivity.intentOf with MainActivity as the host
     * class. This one passes no fragment arguments.
     */
    public static Intent of(Context packageContext, Class<? extends QMUIFragment> firstFragmentClass) {
        return QMUIFragmentActivity.intentOf(packageContext, MainActivity.class, firstFragmentClass);
    }

    public static Intent of(Context packageContext, Class<? extends QMUIFragment> firstFragmentClass, Bundle firstFragmentArgs) {
        return QMUIFragmentActivity.intentOf(packageContext, MainActivity.class, firstFragmentClass, firstFragmentArgs);
    }

    /**
     * Pops the fragment back stack right away rather than scheduling the pop.
     */
    @Override
    public void popBackStack() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Container view id where QMUI places fragments started in this activity.
     */
    @Override
    protected int getContextViewId() {
        return R.id.huanhuandaba;
    }

    /**
     * Receives fragment results and takes no action.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
