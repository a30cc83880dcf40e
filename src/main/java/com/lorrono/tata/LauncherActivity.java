/*
 * Launch screen that gates startup on a stored privacy consent and then hands off through a splash
 * ad. onCreate reads the "privacyStatus" preference. When it is 1, onCreate calls initApp;
 * otherwise privacyStatus shows a consent dialog whose confirm button stores 1 and calls initApp,
 * and whose cancel button exits the app. initApp waits one second on the shared handler and then
 * calls doAfterPermissionsGranted. That method loads a splash ad into the fl container and, on ad
 * error, timeout, skip or end, starts the latest visited page or MainActivity and finishes. Links
 * inside the dialog text open CommonHeaderActivity with a page address and title.
 */
package com.lorrono.tata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lzy.okgo.OkGo;
import com.qmuiteam.qmui.arch.QMUILatestVisit;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.manager.ActivityLifecycleManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class LauncherActivity extends FragmentActivity {
    private Activity activity;

    /**
     * Container for the splash ad view; it is looked up in onCreate, before any ad callback can
     * arrive, and emptied before the ad view is added.
     */
    private FrameLayout fl;

    /**
     * Dialog theme passed to create() in privacyStatus.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Fine and coarse location; the same array drives both the runtime request and the check in
     * allPermissionsGranted.
     */
    private static final String[] PERMISSIONS_REQUIRED = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Matched in onRequestPermissionsResult so that results for other request codes are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10;

    /**
     * Created during field initialisation on the thread that constructs the activity, so posted
     * runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    private boolean isOnPause = false;
    private boolean isClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wecome);
        activity = this;
        fl = this.findViewById(R.id.fl);

        Log.e("ExpressView", "onCreate");

        // A stored 1 means consent was given on an earlier launch; the default 0, used when
        // nothing is stored yet, leads to the dialog.
        if (PreferenceUtils.getInt("privacyStatus",0) == 1){
            initApp();
        }else {
            privacyStatus();
        }
    }





    private void initApp3() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    // If the activity is not the root and we've come here because the user returned to the task,
                    // just go to MainActivity.
                    Log.e("ExpressView", "goToMainActivity");

                    goToMainActivity();
                    return;
                }


                if (allPermissionsGranted()) {
                    Log.e("ExpressView", "doAfterPermissionsGranted");
                    doAfterPermissionsGranted();
                } else {
                    Log.e("ExpressView", "requestPermissions");
                    ActivityCompat.requestPermissions(LauncherActivity.this, PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE);
                }

            }
        }, 3000);
    }

    private void initApp() {

        // Defers the ad load by 1000 ms; the isFinishing check drops the run if the activity began
        // finishing during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Log.e("ExpressView", "doAfterPermissionsGranted");
                doAfterPermissionsGranted();
            }
        }, 1000);
    }

    private void initApp2() {

        AndPermission.with(QDApplication.getContext())
                .runtime()
                .permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doAfterPermissionsGranted();
                            }
                        }, 500);


                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToMainActivity();
                            }
                        }, 500);
                    }
                })
                .start();

    }

    /**
     * Dialog builder whose content is a padded vertical layout holding one TextView of consent
     * text, with clickable phrases made by generateSp.
     */
    class QMAutoTestDialogBuilder extends QMUIDialog.AutoResizeDialogBuilder {
        private Context mContext;

        public QMAutoTestDialogBuilder(Context context) {
            super(context);
            mContext = context;
        }


        @Override
        public View onBuildContent(QMUIDialog dialog, Context context) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            // Width fills the dialog and height wraps the text.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            layout.setLayoutParams(layoutParams);
            // 20 dp of padding on each side, converted to pixels for the current screen density.
            int padding = QMUIDisplayHelper.dp2px(mContext, 20);
            layout.setPadding(padding, padding, padding, padding);

            TextView message = new TextView(mContext);
            message.setLineSpacing(QMUIDisplayHelper.dp2px(QDApplication.getContext(), 4), 1.0f);
            // LinkMovementMethod routes taps to the QMUITouchableSpan click handlers; without it
            // the linked phrases would not respond.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // generateSp searches this exact text, so the bracketed titles and list names must
            // keep the wording of its targets or their links disappear.
            message.setText(generateSp(message, "" +
                    "欢迎使用塔塔音APP，我们非常重视用户的隐私权益，只会根据\n" +
                    "隐私政策合法、合规、必要的收集和使用个人信息；\n" +
                    "在未征得您事先同意的情况下，塔塔音不会将这些信息对外披露或向第三方提供;\n" +
                    "在未征得您事先同意的情况下，我们不会收集使用您的浏览记录、设备信息，" +
                    "及应用使用环境信息；您可以随时查看、修改、删除您的个人信息并注销账号：您" +
                    "可以点击阅读完整的 《隐私政策》和《用户协议》，以及个人信息收集清单和第三方SDK列表。"));
            message.setTextColor(ContextCompat.getColor(QDApplication.getContext(), R.color.app_color_description));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            message.setLayoutParams(layoutParams2);
            layout.addView(message);


            return layout;
        }


    }

    private void privacyStatus() {
        // Touching outside does not close the dialog, so the user must choose one of the two
        // actions.
        new QMAutoTestDialogBuilder(this)
                .setSkinManager(QMUISkinManager.defaultInstance(LauncherActivity.this))
                .setTitle("服务协议和隐私政策")
                .setCanceledOnTouchOutside(false)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // On the cancel path, pending OkGo requests are dropped and
                        // ActivityLifecycleManager.appExit is called; the preference stays unset,
                        // so the dialog appears again on the next launch.
                        OkGo.getInstance().cancelAll();
                        LauncherActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        ActivityLifecycleManager.get().appExit();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Consent is stored before initApp runs, so later launches skip the
                        // dialog.
                        PreferenceUtils.setInt("privacyStatus", 1);
                        initApp();
                    }
                })
                .create(mCurrentDialogStyle).show();

    }

    /**
     * Turns each occurrence of four fixed phrases into a touchable span that opens its own page
     * through toUrl. A phrase that does not occur leaves the text unchanged for that phrase.
     */
    private SpannableString generateSp(TextView v, String value) {
        SpannableString sp = new SpannableString(value);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_primary));
        String target = "《用户协议》";
        String target2 = "《隐私政策》";
        String target3 = "个人信息收集清单";
        String target4 = "第三方SDK列表";
        int start = 0;

        // Java evaluates setSpan arguments left to right, so the end argument both closes the span
        // and moves start past the match. Example: a six-character target found at index 100 gets
        // span 100..106, and the next indexOf begins at 106; the loop stops when indexOf returns
        // -1.
        while (-1 < (start = value.indexOf(target, start))) {
            sp.setSpan(new QMUITouchableSpan(
                            v,
                            R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white
                    ) {
                        @Override
                        public void onSpanClick(View widget) {
                            toUrl("http://privacy.app.example/privacy-b.html", "服务协议");
                        }
                    },
                    start,
                    start = (start + target.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Each phrase is searched from index 0; the previous loop leaves start at -1.
        start = 0;
        while (-1 < (start = value.indexOf(target2, start))) {
            sp.setSpan(new QMUITouchableSpan(
                            v,
                            R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white
                    ) {
                        @Override
                        public void onSpanClick(View widget) {
                            toUrl("http://privacy.app.example/privacy.html", "隐私条款");
                        }
                    },
                    start,
                    start = (start + target2.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        start = 0;
        while (-1 < (start = value.indexOf(target3, start))) {
            sp.setSpan(new QMUITouchableSpan(
                            v,
                            R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white
                    ) {
                        @Override
                        public void onSpanClick(View widget) {
                            toUrl("http://privacy.app.example/privacy-c.html", "个人信息收集清单");
                        }
                    },
                    start,
                    start = (start + target3.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        start = 0;
        while (-1 < (start = value.indexOf(target4, start))) {
            sp.setSpan(new QMUITouchableSpan(
                            v,
                            R.attr.app_skin_span_normal_text_color,
                            R.attr.app_skin_span_pressed_text_color,
                            R.color.qmui_config_color_white,
                            R.color.qmui_config_color_white
                    ) {
                        @Override
                        public void onSpanClick(View widget) {
                            toUrl("http://privacy.app.example/privacy-d.html", "第三方SDK列表");
                        }
                    },
                    start,
                    start = (start + target4.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Passes the page address and title as extras under the keys "url" and "title"; this activity
     * is not finished, so it stays beneath the opened page.
     */
    private void toUrl(String url, String title) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CommonHeaderActivity.class);
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request made with PERMISSIONS_REQUEST_CODE is handled here. A denial shows a
        // toast and goes to MainActivity, skipping the splash ad.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (allPermissionsGranted()) {
                doAfterPermissionsGranted();
            } else {
                // Some permissions were denied; continue to MainActivity without them.
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                goToMainActivity();
            }
        }
    }

    /**
     * finish() runs after startActivity so the launcher leaves the back stack; the finish override
     * removes the closing animation.
     */
    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Loads the splash ad, then opens the latest visited page, or MainActivity if none.
     */
    private void doAfterPermissionsGranted() {
        // QMUILatestVisit returns null here when no page is recorded, and MainActivity is then
        // used.
        Intent tempIntent = QMUILatestVisit.intentOfLatestVisit(this);
        if (tempIntent == null) {
            tempIntent = new Intent(this, MainActivity.class);
        }


        Log.e("ExpressView", "onCreate2");

        // Copied to a final local so the anonymous ad listeners can capture it.
        final Intent nextIntent = tempIntent;
        // The slot id and the 1080x1920 accepted image size go to the ad SDK. The trailing 1000
        // passed to loadSplashAd is the load timeout in milliseconds that leads to onTimeout.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887469449")
                .setImageAcceptedSize(1080, 1920)
                .build();

        TTAdSdk.getAdManager().createAdNative(this)
                .loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // On error, as on timeout, startup continues to the chosen next page and
                        // this activity finishes.
                        Log.e("ExpressView", i + "onError" + s);
                        startActivity(nextIntent);
                        finish();
                    }

                    @Override
                    public void onTimeout() {
                        Log.e("ExpressView", "onTimeout");
                        startActivity(nextIntent);
                        finish();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        Log.e("ExpressView", "onSplashAdLoad");
                        // A null ad goes straight to MainActivity rather than to nextIntent.
                        if (ad == null) {
                            goToMainActivity();
                            return;
                        }

                        //展示广告，并且监听广告状态
                        View view = ad.getSplashView();
                        // The ad view is attached only if it exists and the activity is not
                        // finishing; otherwise startup moves on to nextIntent.
                        if (view != null && fl != null && !isFinishing()) {
                            fl.removeAllViews();
                            //把图片广告放在ViewGroup中
                            fl.addView(view);
                            // Skip and time-over both leave for nextIntent; click and show need no
                            // handling here.
                            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {

                                }

                                @Override
                                public void onAdShow(View view, int type) {

                                }

                                @Override
                                public void onAdSkip() {
                                    startActivity(nextIntent);
                                    finish();
                                }

                                @Override
                                public void onAdTimeOver() {
                                    startActivity(nextIntent);
                                    finish();
                                }

                            });

                        }else {
                            startActivity(nextIntent);
                            finish();
                        }
                    }
                }, 1000);
    }


    /**
     * Returns false at the first permission not granted and true only when every entry is granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : PERMISSIONS_REQUIRED) {
            if (ContextCompat.checkSelfPermission(
                    getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ad callbacks and goToMainActivity all close through this method, so passing 0, 0 after
     * super.finish() turns off the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
