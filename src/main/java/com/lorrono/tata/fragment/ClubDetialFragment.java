/*
 * Shows the detail page for one tribe post. The page is built from a JSON argument, then refreshed
 * from a details request, and parts of it are drawn by a local HTML page in a bridged WebView.
 * onCreate parses the arguments and registers for EventBus. onCreateView builds the header and
 * starts load_data, and load_data calls initView only after a reply that holds a post with "sn".
 * The shared post and poststr fields feed both the native views and the web page's "load_post"
 * request. The top bar can delete the post through confirmDel or open a report page, and incoming
 * "club_web_back" events close the activity and pop the back stack.
 */
package com.lorrono.tata.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIBridgeWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewBridgeHandler;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.ByWebViewActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.WebPageModule;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.view.QDWebView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ClubDetialFragment extends BaseFragment {
    /**
     * Created in initWebView and released in onDestroy, so it stays null until initView runs.
     */
    protected QDWebView mWebView;
    /**
     * Stays 0 unless load_data reaches initView, where it becomes 1; onDestroy destroys the
     * WebView container only when it is non-zero.
     */
    private int status_code;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.logo)
    QMUIRadiusImageView logo;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.textFee)
    TextView textFee;
    @BindView(R.id.post_title)
    TextView post_title;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.title1)
    TextView title1;
    @BindView(R.id.item_activity)
    LinearLayout item_activity;
    @BindView(R.id.btn_copy)
    QMUIRoundButton btn_copy;
    @BindView(R.id.webview_container)
    QMUIWebViewContainer mWebViewContainer;
    @BindView(R.id.btn_baoming)
    QMUIRoundButton btn_baoming;
    /**
     * Starts as the parsed "post" argument and is replaced by the "data" object of the details
     * reply.
     */
    private JSONObject post = null;
    private int post_id;
    private QMUITipDialog tipDialog;
    private Bundle arguments;
    /**
     * Rebuilt by every request method, and each request builds its own client from it.
     */
    private OkHttpClient.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before anything else, so the caller always receives "postlist"="load"
        // when this fragment returns.
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(RESULT_OK, intent);
        arguments = getArguments();

        poststr = arguments.getString("post");
        post = JSON.parseObject(poststr);
        post_id = arguments.getInt("post_id");

        // Stays registered until onDestroy; the events this fragment posts itself also reach
        // onMessageEvent, which ignores them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView=null;
        // The container is destroyed only when status_code shows that initView ran.
        if (mWebViewContainer != null&&status_code != 0) {
            Log.d("PutObject", "UploadSuccess6 mWebViewContainer");
            mWebViewContainer.removeAllViews();
            mWebViewContainer.destroy();
        }
        mWebViewContainer=null;
    }

    /**
     * Every event received must carry "event_type", because it is compared without a null check.
     * The fragment reacts only to "club_web_back".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在main线程中接收消息
    public void onMessageEvent(MessageEvent event) {
        JSONObject msg = event.message;
        if(msg.getString("event_type").equals("club_web_back")) {
            Log.d("PutObject", "UploadSuccess3");
            // Uses the static instance of the web activity, so that activity must still be alive
            // when this event arrives.
            ByWebViewActivity.instance.finish();
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Two pops run after the 500 ms delay, which removes this fragment and the
                    // entry below it.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    Log.d("PutObject", "UploadSuccess6");
                }
            };
            handler.postDelayed(runnable, 500);//500毫秒后执行一次runnable
        }
    }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.club_detial, null);
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height keeps the content below the bar in light
        // status bar mode.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        //载入部落详情数据
        load_data();
        return root;
    }

    private void initView() {
        post_title.setText(post.getString("title"));
        title.setText("编号：" + post.getString("sn"));
        title1.setText(post.getString("desc"));

        console_debug(post);
        JSONObject users = post.getJSONObject("users");
        name.setText(users.getString("username"));
        date.setText(post.getString("createtime"));
        // The avatar is loaded only when it is present and not empty; otherwise the image view
        // keeps its default.
        if (users.get("avatar") != null&&!users.getString("avatar").equals(""))
            Picasso.get().load(users.getString("avatar")).placeholder(R.mipmap.loadimg).into(logo);

        item_activity.setVisibility(View.VISIBLE);
        initWebView();
        btn_baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "appsurl" and "post_title" come from the server's post object, which replaced
                // the argument copy in load_data.
                String url = post.getString("appsurl");
                Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", post.getString("post_title"));
                intent.putExtra("state", 0);
                startActivity(intent);
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取系统剪贴板
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                ClipData clip = ClipData.newPlainText("Label", post.getString("sn"));
                // 把数据集设置（复制）到剪贴板
                clipboard.setPrimaryClip(clip);
                toast_msg("编号已复制到粘贴板！");
            }
        });
        // getInt returns 0 when "favor_count" is missing, so a missing key also sends the
        // "join_update" event with the post id and "type".
        if(arguments.getInt("favor_count")==0) {
            //更改至已查看状态
            JSONObject send = new JSONObject();
            send.put("event_type", "join_update");
            send.put("post_id", post_id);
            send.put("type", arguments.getString("type"));
            EventBus.getDefault().post(new MessageEvent(send));
        }
    }

    /**
     * Hook for subclasses, called last in initWebView after the clients are set; it does nothing
     * here.
     */
    protected void configWebView(QMUIWebViewContainer container, QMUIWebView webView) {
    }

    /**
     * Returns false here, so no safe area inset is sent to the container or the bridge client.
     */
    protected boolean needDispatchSafeAreaInset() {
        return false;
    }

    /**
     * Receives every scroll change of the web content from the container listener; it does nothing
     * here.
     */
    protected void onScrollWebContent(int l, int t, int oldl, int oldt) {

    }

    protected void initWebView() {
        // mWebView must be assigned before getWebViewClient runs, because the bridge handler is
        // built with it.
        mWebView = new QDWebView(getContext());
        boolean needSafeArea = needDispatchSafeAreaInset();
        mWebViewContainer.addWebView(mWebView, needSafeArea);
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


        // The local page loads last, after the clients are set, so its bridge calls are handled
        // from the start.
        mWebView.loadUrl("file:///android_asset/club_detial.html");

    }

    protected QMUIWebViewClient getWebViewClient() {
        return new QMUIBridgeWebViewClient(needDispatchSafeAreaInset(), false, new QMUIWebViewBridgeHandler(mWebView) {
            @Override
            protected void handleMessage(String message, MessageFinishCallback callback) {
                // Any message handled here answers with a JSON object or null.
                callback.finish(handleMessage(message));
            }

            @Override
            protected java.util.List<String> getSupportedCmdList() {
                // No commands are listed, so every message goes to handleMessage.
                return java.util.Collections.emptyList();
            }

            // Parses the message as JSON and switches on "type". "load_post" returns the current
            // poststr and "resize" resizes the container. Every other type, a resize, or bad JSON
            // returns null.
            protected org.json.JSONObject handleMessage(String message) {
                org.json.JSONObject indexObject = null;
                try {
                    indexObject = new org.json.JSONObject(message);

                    String eventType = indexObject.getString("type");
                    if (eventType.equals("load_post")) {
                        return new org.json.JSONObject(poststr);
                    } else if (eventType.equals("resize")) {
                        // "data" is a height in dp. For example, 300 on a screen with density 2.0
                        // gives 600 px, and the width is the full screen width.
                        int dp = indexObject.getInt("data");
                        Log.d("resize", "handleMessage: "+dp);
                        QMUIDisplayHelper.px2dp(getContext(), dp);
                        QMUIDisplayHelper.px2sp(getContext(),dp);
                        //webview设置可以动态改变宽高的函数

                        if(mWebViewContainer!=null) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    getResources().getDisplayMetrics().widthPixels,
                                    (int) (dp * getResources().getDisplayMetrics().density));//DisplayMetrics类中属性density
                            mWebViewContainer.setLayoutParams(layoutParams);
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
     * Turns off the on-screen zoom buttons in the settings, then tries to put a controller with
     * hidden controls into WebView's private "mZoomButtonsController" field. If that field does
     * not exist, the exception is printed and only the settings call takes effect.
     */
    public static void setZoomControlGone(WebView webView) {
        Class classType;
        Field field;
        webView.getSettings().setDisplayZoomControls(false);
        try {
            classType = WebView.class;
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    protected WebChromeClient getWebViewChromeClient() {
        return new ClubDetialFragment.ExplorerWebViewChromeClient(this);
    }

    /**
     * Keeps a reference to the fragment, and both custom view callbacks only call through to
     * WebChromeClient.
     */
    public static class ExplorerWebViewChromeClient extends WebChromeClient {

        private ClubDetialFragment mFragment;

        public ExplorerWebViewChromeClient(ClubDetialFragment fragment) {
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

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle("部落简介");

        // The delete button asks for confirmation first; only "确定" calls confirmDel, after the
        // dialog is dismissed.
        mTopBar.addRightImageButton(R.mipmap.delete, R.id.topbar_right_about_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定从我的部落删除吗？")
                        .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                        .addAction(0,"取消", 1, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0,"确定", 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                confirmDel();
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.moreicon, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bundled report page in a separate activity.
                Intent intent = new Intent(getActivity(), WebPageModule.class);
                intent.putExtra("startUrl", "file:///android_asset/widget/report.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a GET delete request for post_id with the user's token. Connect, read and write
     * timeouts are each 2 seconds, and a progress dialog stays up until the reply or the error.
     */
    private void confirmDel() {
        JSONObject user_data = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);

        showProgress();
        String url = "https://api.club.example/api/tribe/del";
        OkGo.<JSONObject>get(url)//
                .tag(this).client(builder.build())
                .headers("token", user_data.getString("Token"))//
                .params("id", post_id)//
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        hideProgress();
                        JSONObject data = response.body();
                        Integer code = data.getInteger("code");
                        // A reply code of 0 ends here and leaves the page open. Any other code, or
                        // no code at all, sends "tribe_del" and pops this fragment.
                        if (code != null && code == 0) {
                            return;
                        }
                        //更改保存数据
                        JSONObject send = new JSONObject();
                        send.put("event_type", "tribe_del");
                        send.put("post_id",post_id);
                        EventBus.getDefault().post(new MessageEvent(send));
                        popBackStack();
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        hideProgress();
                    }
                });
    }

    /**
     * Each call makes a new dialog and overwrites tipDialog, so hideProgress dismisses only the
     * latest one.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Must follow showProgress, because tipDialog is null until the first call.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * Fetches the details for post_id with the same 2-second timeouts and token header as
     * confirmDel. The reply decides whether the page is shown or a rejection toast appears.
     */
    private void load_data() {
        JSONObject user_data = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);

        showProgress();
        String url = "https://api.club.example/api/tribe/details";
        OkGo.<JSONObject>get(url)//
                .tag(this).client(builder.build())
                .headers("token", user_data.getString("Token"))//
                .params("id", post_id)//
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        hideProgress();
                        JSONObject data = response.body();
                        int code = data.getInteger("code");
                        // Code 0 keeps status_code at 0, so initView never runs and onDestroy
                        // leaves the container alone.
                        if (code == 0) {
                            status_code = code;
                            toast_msg("审核未通过，请整改后再次提交！");
                        } else {
                            post = data.getJSONObject("data");
                            if (post != null) {
                                poststr = post.toJSONString();
                            }
                            // Requiring "sn" guards the fields initView reads. Requiring a
                            // non-null container skips initView when the views were released
                            // before the reply arrived.
                            if (post != null && post.containsKey("sn") && mWebViewContainer != null) {
                                status_code = 1;
                                initView();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        hideProgress();
                    }
                });
    }
    /**
     * JSON text of the current post. It starts as the "post" argument, is replaced by the server
     * data, and is returned to the web page for "load_post".
     */
    String poststr="";
}
