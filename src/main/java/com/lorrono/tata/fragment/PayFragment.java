/*
 * Shows a membership payment screen. When its view is created, it fetches pay details from the
 * server and fills in the title, the prices and up to three preview images. The submit button
 * fetches an order string and hands it to the Alipay PayTask on a new thread. The pay result comes
 * back to the main thread through mHandler, which shows a success dialog or a failure toast. Each
 * request opens tipDialog through showProgress before any hideProgress can run. post holds the
 * current item: arguments set it in onCreate, the details response replaces it, and open_gallery
 * and the cfc_read event both read it.
 */
package com.lorrono.tata.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PayResult;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;

public class PayFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.post_scorll)
    ScrollView post_scorll;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.post_images)
    QMUIFloatLayout post_images;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;
    @BindView(R.id.btncount)
    Button btncount;
    @BindView(R.id.post_content)
    LinearLayout post_content;
    @BindView(R.id.post_title)
    TextView post_title;
    @BindView(R.id.vip_price)
    TextView vip_price;
    @BindView(R.id.vip_oprice)
    TextView vip_oprice;
    /**
     * Item shown on screen. It stays null until an argument or the details response sets it, and
     * open_gallery returns early while it is null.
     */
    private JSONObject post;
    /**
     * Read once in onCreate and used as the uid for the reading reward.
     */
    private JSONObject userinfo;
    private int ajaxing = 0;
    private int pagesize = 20;
    /**
     * Counts finished loads. nodatastop shows its not-found dialog only while this is still 0, and
     * ajaxstop increments it on each call.
     */
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;
    private int is_collection = 0;
    private int post_id = 0;
    private int videowidth = 0;
    private int videoheight = 0;
    private float rotate = 0;
    private float change_rotate = 0;
    private boolean isPlay;
    private boolean isPause;
    private String retdatastr;
    private JSONArray newsterm;
    private QMUITipDialog tipDialog;
    private Badge cbadge;
    private QMUIFullScreenPopup mNormalPopup;
    private OrientationUtils orientationUtils;
    private int TAB_COUNT = 3;
    private CommentItemSingleAdapter mAdapter;
    /**
     * Runs the delayed UI steps: the 500 ms reveal after load_post and the 2000 ms wait after a
     * successful payment.
     */
    private Handler handler = new Handler();
    /**
     * A new builder is made for each request, so each call gets 2000 ms read, write and connect
     * timeouts on its own client.
     */
    private OkHttpClient.Builder builder;
    private Bitmap imagepath;
    private String orderby = "likestime desc,id desc";
    private OSS oss;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result for the previous page is set at creation, before any request runs, so no
        // later step has to set it.
        Intent result = new Intent();
        result.putExtra("postlist", "load");
        this.setFragmentResult(Activity.RESULT_OK, result);//返回给上一页面结果
        Bundle b = getArguments();
        System.out.println(b);
        if (b != null) {
            // The post argument arrives as JSON text and is parsed here; post_id keeps its value
            // of 0 unless the argument is present.
            if (b.containsKey("post")) {
                post = JSON.parseObject(b.getString("post"));
            }
            if (b.containsKey("post_id")) {
                post_id = b.getInt("post_id");
            }
        }
        userinfo = AppUtils.get_user_info();
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(orientationUtils!=null){
            orientationUtils.releaseListener();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) { //监听横竖屏
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if(orientationUtils!=null){
            orientationUtils.backToProtVideo();
        }
        // Lets the video manager leave full screen first; the normal back step runs only when
        // backFromWindowFull returns false.
        if (GSYVideoManager.backFromWindowFull(getContext())) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Runs on the main thread. event_type must be present because equals is called on it, and for
     * cfc_read both post and userinfo must be non-null, since the reward takes the post id and the
     * user id from them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject param = event.message;
        console_debug(param);
        //当前页阅读资讯，阅读奖励
        String event_type = param.getString("event_type");
        if (event_type.equals("cfc_read")) {
            JSONObject cfc_param = new JSONObject();
            cfc_param.put("relate_object", post.getInteger("id"));
            cfc_param.put("type", 18);
            cfc_param.put("process", 1);
            cfc_param.put("name", "阅读奖励");
            cfc_param.put("callback", 1);
            cfc_param.put("uid", userinfo.getInteger("id"));
            cfc_upadte(cfc_param);
        }
    }

    @Override
    protected View onCreateView() {
        /*设置状态栏模式*/
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        // Views are bound before initTopBar, setRefreshHeader and initEvent run, because all three
        // use the bound fields.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pay_fragment, null);
        ButterKnife.bind(this, root);
        View paddingView = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the content below the status bar.
        paddingView.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        initTopBar();
        setRefreshHeader();
        initEvent();
        // The request starts last, so every view it fills is already bound when the response
        // arrives.
        load_post();//请求会员支付详情
        return root;
    }

    private void initEvent() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                get_ordeinfo();
            }
        });
        btncount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 is the third image, the last thumbnail initPostView shows, so this
                // "+N" button opens the full list at that image.
                open_gallery(v, 2);
            }
        });
    }

    //调用接口获取订单信息
    private void get_ordeinfo() {
        JSONObject user_info = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        showProgress();
        OkGo.<JSONObject>get("https://api.example/api/alipay/pay")
                .tag(this)
                .client(builder.build())
                .headers("token", user_info.getString("Token"))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject body = response.body();
                        if (body.getInteger("code") == 200) {
                            String orderinfo = body.getString("data");
                            //唤起支付宝支付功能
                            alipay(orderinfo.toString());
                        } else {
                            hideProgress();
                            toast_msg(body.getString("msg"));
                        }
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        hideProgress();
                    }
                });
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread. Its result map is sent
     * to mHandler with what = 1 so the result is handled back on mHandler's thread.
     */
    private void alipay(final String orderinfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderinfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment. It
     * treats every message it receives as a pay result map.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 结果码
            if (TextUtils.equals(resultStatus, "9000")) {
                // After a 2000 ms wait, the progress dialog is closed and the two events are
                // posted, before the dialog is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // pay_successEvent is posted before login_back. Both events carry the same
                        // object, and its event_type is overwritten between the two posts.
                        JSONObject param = new JSONObject();
                        param.put("event_type", "pay_successEvent");
                        EventBus.getDefault().post(new MessageEvent(param));
                        param.put("event_type", "login_back");
                        EventBus.getDefault().post(new MessageEvent(param));
                        // The fragment may have lost its activity during the delay. Both events
                        // are still posted before this check, and only the dialog is skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        new QMUIDialog.MessageDialogBuilder(getActivity())
                                .setTitle("提示")
                                .setMessage("支付成功，你已成为会员")
                                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        popBackStack();
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                }, 2000);

            } else {
                hideProgress();
                toast_msg("支付失败，请联系客服");
            }
        }

        ;
    };
    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        mTopBar.setTitle("会员支付");
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    //图集查看大图
    private void open_gallery(View v, int position) {
        // The viewer gets every picurl entry, not just the three thumbnails, so position indexes
        // the full list.
        if (post == null || post.getJSONArray("picurl") == null) {
            return;
        }
        JSONArray jsonArray = post.getJSONArray("picurl");
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            urlList.add(jsonArray.getString(i));
        }
        open_photos(v, position, urlList);
    }

    private void setRefreshHeader() {
        //下拉刷新控件
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        // Load-more is turned off, so only the pull header applies to refreshLayout here.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * On code 0 it shows the message and calls nodatastop, which pops the page while offset is 0.
     * On any other code, post is taken from data.data and the prices from the outer data object.
     */
    private void load_post() {
        JSONObject user_info = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        Logger.d("load_post sub:" + post_id);
        showProgress();
        OkGo.<JSONObject>get("https://api.example/api/feeds/paydetails")
                .tag(this)
                .client(builder.build())
                .headers("token", user_info.getString("Token"))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        hideProgress();
                        JSONObject body = response.body();
                        if (body.getInteger("code") == 0) {
                            //请求失败，关闭请求
                            toast_msg(body.getString("msg"));
                            nodatastop();
                        } else {
                            JSONObject data_orginal = body.getJSONObject("data");
                            post = data_orginal.getJSONObject("data");
                            retdatastr = post.toJSONString();
                            // For example, a vip_price of 98 is shown as "年卡/今日特价98元".
                            vip_price.setText("年卡/今日特价"+ data_orginal.getString("vip_price") + "元");
                            vip_oprice.setText("原价"+ data_orginal.getString("vip_oprice") + "元");
                            initPostView();
                        }
                        // post_content is made visible 500 ms later on both branches, including
                        // the failure path.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                post_content.setVisibility(View.VISIBLE);
                                hideProgress();
                            }
                        },500);

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        hideProgress();
                    }
                });
    }

    /**
     * Thumbnails are shown only when there is no VideoURL and picurl is non-empty, and at most
     * three are added. Each is (screen width − 41dp) / 3 wide and height = width × 1.15789473684;
     * for example, a 1080 px screen at density 3 gives (1080 − 123) / 3 = 319 wide and 369 high.
     */
    private void initPostView() {

        post_title.setText(post.getString("content"));
        int screenwidth = QMUIDisplayHelper.getScreenWidth(getContext());
        int padding = QMUIDisplayHelper.dp2px(getContext(), 41);
        int width = (screenwidth - padding) / 3;
        if (post.get("VideoURL") == null && post.containsKey("picurl") && post.getJSONArray("picurl") != null && post.getJSONArray("picurl").size() > 0) {
            // Old thumbnails are removed first, so calling this again does not stack duplicate
            // images.
            post_images.removeAllViews();
            post_images.setVisibility(View.VISIBLE);
            JSONArray picurl = post.getJSONArray("picurl");
            for (int i = 0; i < picurl.size() && i < 3; i++) {
                String item = picurl.getString(i);
                QMUIRadiusImageView imageView = new QMUIRadiusImageView(getContext());
                int height = (int) (width*1.15789473684);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                imageView.setPadding(0, 0, 0, 0);
                imageView.setBorderWidth(0);
                // The loop index is copied into a final local because the anonymous click listener
                // can only capture effectively final values.
                int finalI = i;
                Picasso.get().load(item).placeholder(R.mipmap.piccover).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_gallery(imageView, finalI);
                    }
                });
                post_images.addView(imageView);
                // The overflow button is given the size of a thumbnail so it lines up with the
                // row.
                btncount.setHeight(height);
                btncount.setWidth(width);
            }
            String count = "";
            // With three or fewer images, count stays empty and the button shows only "+"; with
            // five images it shows "+2".
            if (picurl.size() > 3) {
                count = "" + (picurl.size() - 3);
            }
            btncount.setText("+" + count);
        }

    }


    private void showProgress() {
        // Each call builds a new dialog and overwrites tipDialog, so hideProgress only closes the
        // most recent one.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * tipDialog must already be set by showProgress before this runs.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * Clears ajaxing. Only on the first load (offset 0) does it show the not-found dialog, whose
     * button pops the fragment.
     */
    private void nodatastop() {
        this.ajaxing = 0;
        if (this.offset == 0) {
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
        }
    }
    /**
     * When offset is 0, it hides the progress dialog only if refresh is 0, and marks no more data
     * if nopost is 1. On later loads it ends load-more, with no more data when nopost is 1 or
     * after 500 ms otherwise. offset goes up on every call.
     */
    private void ajaxstop() {
        this.ajaxing = 0;
        if (this.offset == 0) {
            if (this.refresh == 0) {
                hideProgress();
            }
            if (this.nopost == 1) {
                refreshLayout.setNoMoreData(true);//数据已经加载完毕
            }
        } else {
            if (this.nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();//数据已经加载完毕
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }

        this.offset++;
    }

}
