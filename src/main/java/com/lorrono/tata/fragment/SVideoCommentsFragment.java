/*
 * Shows the comment list for one post, with three sort tabs, paged loading, like toggles and a
 * popup box for new comments and replies. onCreate reads the post from the arguments and registers
 * for EventBus, and onCreateView wires the views and starts the first load through load_post.
 * load_data fetches pages using the sort and page number kept in shared fields. ajaxstart,
 * ajaxstop and errorstop drive the dialog and the load-more footer, and stale_reload requests
 * again when the sort or page changed while a request was running. One ajaxing flag serializes
 * list loads, likes and comment posts, while events from other screens update rows or switch to
 * another post.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.view.IconView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;

/**
 * All list and request state lives in plain fields that network callbacks, the tab listener and
 * onMessageEvent read and write directly on the main thread, so offset, orderby, nopost and
 * ajaxing must be changed together wherever a reload is started.
 */
public class SVideoCommentsFragment extends BaseFragment {

    @BindView(R.id.closeicon)
    IconView closeicon;
    @BindView(R.id.nodata) LinearLayout nodata;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.content) LinearLayout content;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    /**
     * Set to 1 while any request started here is running; load_data, dofaved and add_topic all
     * share it, so a like tap or a reply sent during a page load is dropped rather than queued.
     */
    private int ajaxing = 0;
    /**
     * Expected page length; it is replaced by the server's per_page when present, and a page
     * shorter than it marks the end of the list.
     */
    private int pagesize = 20;
    /**
     * Number of pages loaded for the current sort order; the request asks for page offset + 1, and
     * only ajaxstop advances it, after a successful response.
     */
    private int offset = 0;
    /**
     * Becomes 1 once a short page arrives; load_data and the load-more listener stop requesting
     * until a tab switch or post_update resets it to 0.
     */
    private int nopost = 0;
    /**
     * Stays 1 only for the first load started from load_post, which shows and hides its own
     * dialog; tab switches and post_update set it to 0 so that ajaxstart and ajaxstop manage the
     * dialog instead.
     */
    private int refresh = 1;
    @BindView(R.id.layout_for_test)
    QMUILinearLayout layout_for_test;
    private int is_collection = 0;
    /**
     * Sent as the id parameter of comment_list and passed on to the reply screen.
     */
    private int post_id = 0;

    private int videowidth = 0;
    private int videoheight = 0;
    private float rotate = 0;
    private float change_rotate = 0;
    private CommentItemSingleAdapter mAdapter;
    private QMUITipDialog tipDialog;
    private OSS oss;
    private String retdatastr;
    private Bitmap imagepath;
    /**
     * Post JSON taken from the arguments; its id keys the history and new comments, and its
     * comments count is raised locally after each new comment.
     */
    private JSONObject post;
    /**
     * Refreshed from AppUtils before each request; the cfc_read handler reads it without
     * refreshing, so it relies on an earlier load having filled it.
     */
    private JSONObject userinfo;
    private int TAB_COUNT = 3;
    private Badge cbadge;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    /**
     * Tab definitions; the tab index equals the entry index, and each entry's type is the exact
     * orderby string sent to the server.
     */
    private JSONArray newsterm;
    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;
    /**
     * Holds only the most recently opened reply popup, which is the one add_topic dismisses after
     * a successful post.
     */
    private QMUIFullScreenPopup mNormalPopup;
    private OkHttpClient.Builder builder;
    private OrientationUtils orientationUtils;
    private Handler handler = new Handler();
    @BindView(R.id.reply_filed) QMUIRoundButton reply_filed;
    @BindView(R.id.post_content) LinearLayout post_content;
    @BindView(R.id.post_scorll) ScrollView post_scorll;
    /**
     * Starts equal to the first tab's type, which lets the initial selectTab(0) return early in
     * the tab listener.
     */
    private String orderby="likestime desc,id desc";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a result with postlist set to load to the fragment that started this one, before
        // the arguments are read.
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(RESULT_OK, intent);

        // The post argument is needed in practice, because onCreateView reads its id straight
        // away.
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle!=null){
            if (bundle.containsKey("post")){
                post = JSON.parseObject(bundle.getString("post"));
            }
            if (bundle.containsKey("post_id")){
                post_id = bundle.getInt("post_id");
            }
        }

        // Paired with the unregister in onDestroy, so events arrive for the fragment's whole
        // lifetime and not only while its view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Each block matches one event_type value, and types not listed here are ignored.
        JSONObject data = event.message;
        console_debug(data);
        String type = data.getString("event_type");
        if (type.equals("comment_faved_update")){
            // Rows are found by view tag, so only a row that is currently bound in the
            // RecyclerView is updated; the row keeps its adapter position under R.id.status.
            LinearLayout laudDom = mRecyclerView.findViewWithTag("faved" + data.getInteger("id"));
            if (laudDom!=null){
                int position = (int)laudDom.getTag(R.id.status);
                mAdapter.voter_change(data.getInteger("faved_status"),position);
            }
        }
        if (type.equals("feeds_comment_update")){
            // Reply counters are tagged reply plus the comment id and keep their position under
            // R.id.pos. The post's comments total rises even when no row is found, keeping it in
            // step with the count add_topic maintains.
            TextView replyDom = mRecyclerView.findViewWithTag("reply" + data.getInteger("id"));
            if (replyDom!=null){
                int position = (int)replyDom.getTag(R.id.pos);
                mAdapter.add_replycount(position);
            }
            int value = post.getInteger("comments") + 1;
            post.put("comments", value);
            post.put("comment_count", 1);
        }

        if (type.equals("cfc_read")){
            // Builds a record tied to this post and the current user's id, with type 18, process 1
            // and callback 1, and passes it to cfc_upadte.
            JSONObject rdata = new JSONObject();
            rdata.put("relate_object", post.getInteger("id"));
            rdata.put("type", 18);
            rdata.put("process", 1);
            rdata.put("name", "阅读奖励");
            rdata.put("callback", 1);
            rdata.put("uid", userinfo.getInteger("id"));
            cfc_upadte(rdata);
        }

        if (type.equals("post_update")){
            // Switching to another post resets the sort to the first tab and paging to page 1, and
            // refresh 0 makes ajaxstart show the loading dialog. selectTab(0) cannot start a
            // second load because orderby already matches tab 0, so the load_data call here is the
            // only request.
            post = JSON.parseObject(data.getString("post"));
            post_id = data.getInteger("post_id");
            orderby = "likestime desc,id desc";
            mTabSegment.selectTab(0);
            offset = 0;
            nopost = 0;
            refresh = 0;
            refreshLayout.setNoMoreData(false);
            load_data();
        }
    }

    @Override
    protected View onCreateView() {
        // Inflated with a null parent, so the layout root's own layout params are not applied by
        // the inflater.
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideo_comments, null);
        ButterKnife.bind(this, root);

        // Tapping the body does not pop the fragment; it posts close_comment and leaves the
        // closing to whichever subscriber handles that event, as the close icon in initEvent also
        // does.
        root.findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject cr = new JSONObject();
                cr.put("event_type", "close_comment");
                EventBus.getDefault().post(new MessageEvent(cr));

            }
        });

        // Order matters here: the tabs, refresh layout and adapter must be set up before
        // load_post, because load_data's callback writes to mAdapter and refreshLayout.
        read_history(post.getIntValue("id"));
        initTopBar();
        initTabs();
        setRefreshHeader();
        initEvent();
        load_post();
        return root;
    }

    private void read_history(int id) {
        // Keeps a JSON array of viewed post ids in preferences and adds each id once. For example,
        // with [5, 9] stored, id 9 leaves the array as it is and id 12 stores [5, 9, 12]; the
        // array is written back in both cases.
        JSONArray his = AppUtils.get_prefs_array("post_history");
        boolean find = false;
        for (int i = 0; i < his.size(); i++) {
            if (id == his.getIntValue(i)) {
                find = true;
            }
        }

        if (!find) {
            his.fluentAdd(id);
        }
        PreferenceUtils.setString("post_history", his.toJSONString());
    }

    private void initEvent() {
        // The reply field opens a top-level comment box, with parent 0, no username and reply user
        // 0.
        reply_filed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(v,0,"",0);
            }
        });

        closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject cr = new JSONObject();
                cr.put("event_type", "close_comment");
                EventBus.getDefault().post(new MessageEvent(cr));
            }
        });
    }

    private void toUser(int user_id, String user_name) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id",user_id);
        bundle.putString("user_name",user_name);
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        userCenterFragment.setArguments(bundle);
        startFragment(userCenterFragment);
    }


    /**
     * Sends a like, follow or collection toggle to the API path in param.api, passing param.id as
     * both fid and id and param.type as type. It returns at once if another request holds ajaxing.
     * On code 200 it broadcasts an event chosen by the api so that other screens can sync; any
     * other code shows the server's msg.
     */
    private void dofaved(JSONObject param){
        if (ajaxing == 1){
            return;
        }

        String type = param.getString("type");
        ajaxing = 1;
        // A new client with 2-second connect, read and write timeouts is built for each request;
        // add_topic and load_data follow the same pattern.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        console_debug(param);
        Log.e("getItemViewType", "mod:https://api.example/api/" + param.getString("api"));
        OkGo.<JSONObject>get("https://api.example/api/" + param.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid",param.getInteger("id"))
                .params("id",param.getInteger("id"))
                .params("type",type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject data = response.body();
                        if (data.getIntValue("code") == 200){
                            if (param.getString("api").equals("users/follow")){
                                JSONObject cr = new JSONObject();
                                cr.put("event_type", "follow_update");
                                EventBus.getDefault().post(new MessageEvent(cr));
                            }

                            if (param.getString("api").equals("video/Fabulous")){
                                JSONObject cr = new JSONObject();
                                cr.put("event_type", "fave_update");
                                // status is the value the caller has already applied to the row,
                                // which lets listeners mirror it.
                                cr.put("id",param.getInteger("id"));
                                cr.put("status",param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(cr));
                            }

                            if (param.getString("api").equals("video/Collection")){
                                JSONObject cr = new JSONObject();
                                cr.put("event_type", "collection_update");
                                cr.put("id",param.getInteger("id"));
                                cr.put("status",param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(cr));
                            }

                        }else{
                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // On a transport failure only the busy flag is cleared, and no message is
                        // shown.
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Posts a comment or reply for this post. A user without a token is sent to toLogin. Content
     * equal to the last comment sent successfully is refused, since lastreplyct is written only on
     * success.
     */
    private void add_topic(String com, int parent_id, int reply_userid) {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()){
            toLogin();
            return;
        }

        String replytime = PreferenceUtils.getString("lastreplytime", "");
        long cztime = 0;
        if (!replytime.isEmpty()){
            Date date = new Date(System.currentTimeMillis());
            long nowtime = date.getTime();
            long oldtime = Long.parseLong(replytime);
            cztime = (nowtime - oldtime)/3600;
        }

        String lastreplyct  = PreferenceUtils.getString("lastreplyct", "");
        if (!lastreplyct.isEmpty() && lastreplyct.equals(com)){
            Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked after the duplicate test, so a duplicate is reported even while another request
        // is running.
        if (ajaxing == 1){
            return;
        }

        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        showProgress();
        // type 7 matches the type sent to comment_list, pid is the parent comment (0 for a
        // top-level comment) and reply_user is the user being answered.
        OkGo.<JSONObject>post("https://api.example/api/feeds/comment")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid",post.getInteger("id"))
                .params("reply_user",reply_userid)
                .params("content",com)
                .params("pid",parent_id)
                .params("type",7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject data = response.body();
                        if (data.getIntValue("code") == 200){
                            // The branch uses the count from before this comment: when it is 0,
                            // the empty view is swapped for the list and the returned items go
                            // through prepend.
                            int value = post.getInteger("comments");
                            JSONArray job = data.getJSONObject("data").getJSONArray("data");
                            if (value == 0){
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(job);
                            }else{
                                // A reply finds its parent row by the tag parent plus the id and
                                // is added at that row's stored position; if the parent row is not
                                // bound, the list stays as it is but the count below still rises.
                                if (parent_id!=0){
                                    LinearLayout laudDom = mRecyclerView.findViewWithTag("parent" + parent_id);
                                    if (laudDom!=null){
                                        int position = (int)laudDom.getTag(R.id.pos);
                                        mAdapter.addsubcomment(job,position);
                                    }
                                }else{
                                    // A top-level comment inserts only the first element of the
                                    // returned array.
                                    JSONObject job1 = job.getJSONObject(0);
                                    mAdapter.insert(job1);
                                }
                            }

                            int newvalue = value + 1;
                            post.put("comments", newvalue);
                            post.put("comment_count", 1);

                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                            mNormalPopup.dismiss();

                            // The timestamp and content are stored only after success, so a failed
                            // post can be retried with the same text.
                            long newtime = new Date(System.currentTimeMillis()).getTime();
                            PreferenceUtils.setString("lastreplytime", newtime+"");
                            PreferenceUtils.setString("lastreplyct", com);

                        }else{
                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Opens a full-screen popup holding the reply box. finalParent_id and finalReply_userid pass
     * unchanged to add_topic, while a non-empty finalUsername only turns the hint into @ and the
     * name. The main content is hidden while the popup is open and shown again by the dismiss
     * listener, whether it closes through cancel, a blank tap or a successful post.
     */
    private void addComment(View v , int finalParent_id, String finalUsername, int finalReply_userid) {
        content.setVisibility(View.GONE);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setFitsSystemWindows(true);
        View child = View.inflate(getContext(), R.layout.comment_reply_box, null);
        QMUILinearLayout bg_box = child.findViewById(R.id.layout_search);
        EditText reply_con = child.findViewById(R.id.msg);
        TextView btn_canel = child.findViewById(R.id.btn_cancel);
        TextView btn_fabu = child.findViewById(R.id.btn_fabu);

        if (finalUsername.isEmpty()){
            reply_con.setHint("请输入评论内容");
        }else{
            reply_con.setHint("@" + finalUsername);
        }

        bg_box.setRadius(20);
        frameLayout.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The margins are 0 px; a width of 0 with left and right constrained to the parent (0 is
        // the parent id) stretches the box across the screen, and bottomToBottom pins it to the
        // bottom.
        int horizontalPadding = QMUIDisplayHelper.dp2px(getContext(), 0);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = lp.bottomMargin = horizontalPadding;
        lp.leftToLeft = 0;
        lp.rightToRight = 0;
        lp.bottomToBottom = 0;

        btn_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalPopup.dismiss();
            }
        });

        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login state is read again at tap time; a logged-out user only gets a toast here,
                // whereas add_topic would redirect to login.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()){
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                String reply_string =reply_con.getText().toString();
                if (reply_string.isEmpty()){
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                add_topic(reply_string, finalParent_id, finalReply_userid);
            }
        });

        // The stored popup is replaced on each call, so mNormalPopup always refers to the box
        // being shown.
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup
                .addView(frameLayout, lp)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                })
                .onDismiss(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        content.setVisibility(View.VISIBLE);
                    }
                })
                .show(v);
    }

    private void initTabs(){
        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        // The 16 dp text size is converted to pixels before it goes to the tab builder.
        int size = QMUIDisplayHelper.dp2px(getContext(), 16);
        tabBuilder.setTextSize(size, size);
        tabBuilder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        // Three tabs are defined, and each type string becomes the orderby parameter when its tab
        // is chosen.
        newsterm = JSON.parseArray("[{'is_follow':1,'type':'likestime desc,id desc','name':'评论'},{'is_tuijian':1,'type':'id desc','name':'最新'},{'is_tuijian':1,'type':'likes desc,id desc','name':'热门'}]");
        for (int i = 0; i < newsterm.size(); i++) {
            mTabSegment.addTab(tabBuilder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }
        // TAB_COUNT follows the parsed array, so an entry added to the JSON adds a tab with no
        // other change.
        TAB_COUNT = newsterm.size();

        int horizontalPadding = QMUIDisplayHelper.dp2px(getContext(), 25);
        // The indicator is 3 dp high, and the tabs scroll sideways with 25 dp spacing and matching
        // side padding.
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 3), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(horizontalPadding);
        mTabSegment.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                Logger.d("onTabSelected sub:" + index);
                // Tapping the tab whose order is already active does nothing. Otherwise paging
                // restarts at page 1, the end marker is cleared and load_data fetches with the new
                // order; if a request is still running, load_data returns early and stale_reload
                // issues the request when that response arrives.
                String sel = newsterm.getJSONObject(index).getString("type");

                if (sel.equals(orderby)){
                    return;
                }
                orderby = sel;

                offset = 0;
                nopost = 0;
                refresh = 0;
                refreshLayout.setNoMoreData(false);
                load_data();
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

        // If this fires onTabSelected, the listener returns early because orderby already equals
        // tab 0's type, so the only initial request is the one from load_post.
        mTabSegment.selectTab(0);
    }

    private void initTopBar() {
        layout_for_test.setRadius(30, QMUILinearLayout.HIDE_RADIUS_SIDE_BOTTOM);
    }

    private void setRefreshHeader(){
        // No refresh listener is set, so the pull-down header starts no reload; new pages come
        // only through load-more.
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Skips the call once the last page is known; load_data checks nopost as well.
                if (nopost==0){
                    load_data();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows default to full width and their own height.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView滚动
                return false;
            }
        });

        // Starts with no data; rows arrive through prepend and append from load_data and
        // add_topic.
        mAdapter = new CommentItemSingleAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new CommentItemSingleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject job) {
                switch (view.getId()) {
                    // Replying from a row uses the item's pid as the parent and addresses the
                    // item's author by username and uid.
                    case R.id.comment_content_reply:
                        JSONObject reply_user = job.getJSONObject("users");
                        addComment(view, job.getIntValue("pid"), reply_user.getString("username"), reply_user.getIntValue("uid"));
                        break;
                    case R.id.comment_content:
                        // Tapping the comment text passes 1 and the row position to
                        // content_change.
                        mAdapter.content_change(1, position);
                        break;
                    case R.id.laud:
                        // A like needs a login, and a user without a token is sent to toLogin.
                        userinfo = AppUtils.get_user_info();
                        if (userinfo.getString("Token").isEmpty()){
                            toLogin();
                            return;
                        }

                        JSONObject fparam = new JSONObject();
                        int laud_status = job.getInteger("FlowerLike");
                        int laud_num = job.getInteger("likes");
                        fparam.put("type","8");
                        fparam.put("api","video/Fabulous");
                        fparam.put("id",job.getInteger("id"));
                        // Checked before the toggle, so a tap during another request changes
                        // neither the row nor the server.
                        if (ajaxing == 1){
                            break;
                        }
                        // A FlowerLike above 0 means liked, so 1 becomes status 0 and 0 becomes 1.
                        // The row is updated before the request, and dofaved's fave_update event
                        // carries the same status.
                        laud_status = laud_status > 0 ? 0 : 1;
                        fparam.put("status",laud_status);
                        mAdapter.voter_change(laud_status,position);
                        dofaved(fparam);
                        break;
                    case R.id.reply:
                        // The reply screen receives the tapped comment as JSON, this post's id,
                        // type 7, comment_type 8 and the feeds/comment api path.
                        Bundle replybud = new Bundle();
                        replybud.putString("post", job.toString());
                        replybud.putInt("post_id", post_id);
                        replybud.putInt("type", 7);
                        replybud.putInt("comment_type", 8);
                        replybud.putString("api", "feeds/comment");
                        CommentsReplyFragment commentsReplyFragment1 = new CommentsReplyFragment();
                        commentsReplyFragment1.setArguments(replybud);
                        startFragment(commentsReplyFragment1);
                        break;

                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    private void load_post() {
        // This dialog belongs to the first load: refresh is 1, so ajaxstart and ajaxstop leave it
        // alone and the delayed task hides it after 500 ms, whenever the response arrives.
        showProgress();
        load_data();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post_content.setVisibility(View.VISIBLE);
                hideProgress();
            }
        },500);
    }

    private void load_data() {
        // Exits when a request is running or the last page was reached; callers that change the
        // sort or the post reset nopost first.
        if (ajaxing == 1 || nopost == 1){
            return;
        }
        userinfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // Snapshot of the request's sort, page and dialog mode, compared in stale_reload when the
        // response arrives; req_dialog uses the same condition under which ajaxstart shows the
        // dialog.
        final String req_orderby = orderby;
        final int req_offset = offset;
        final boolean req_dialog = offset == 0 && refresh == 0;
        ajaxstart();
        OkGo.<JSONObject>get("https://api.example/api/video/comment_list")
                .tag(this)
                .client(builder.build())
                .headers("token",userinfo.getString("Token"))
                .params("id",post_id)
                .params("type",7)
                .params("orderby",orderby)
                .params("page",offset + 1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // A response for an outdated sort or page is discarded and a fresh request
                        // is made.
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        console_debug(response.body());
                        JSONObject data = response.body();
                        JSONObject page = new JSONObject();
                        JSONArray items = new JSONArray();
                        // Items are read from data.data; a missing level gives an empty page,
                        // which also counts as the last page.
                        if (data.containsKey("data")) {
                            page = data.getJSONObject("data");
                            if (page.containsKey("data")){
                                items = page.getJSONArray("data");
                            }
                        }
                        // For example, with per_page 20 and 12 items, nopost becomes 1 and no
                        // further load-more request is made.
                        pagesize = page.containsKey("per_page") ? page.getIntValue("per_page") : pagesize;
                        if (items.size() < pagesize){
                            nopost = 1;
                        }

                        // Later pages are appended, the first page goes through prepend, and an
                        // empty first page shows the no-data view instead of the list.
                        if (offset > 0) {
                            mAdapter.append(items);
                        } else {
                            if (items.size() > 0){
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(items);
                            }else{
                                mRecyclerView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);

                            }
                        }

                        // ajaxstop runs last because it advances offset, which the branch above
                        // read as the page just received.
                        ajaxstop();



                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A failed response also leads to a reload if the sort or page changed in
                        // the meantime.
                        if (stale_reload(req_orderby, req_offset, req_dialog)) {
                            return;
                        }
                        errorstop();
                    }
                });

    }


    private void showProgress() {
        // Each call builds a new dialog and keeps only that one in tipDialog.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        // Dismisses only the latest dialog from showProgress, and tipDialog is null until
        // showProgress has run once.
        tipDialog.dismiss();
    }

    /**
     * Returns false while the sort and page still match. Otherwise it clears the busy flag, closes
     * the indicator this request used and calls load_data for the current state. For example, if
     * page 2 of the default order is running when the user picks the id desc tab, offset becomes
     * 0, so the late page 2 fails the check and page 1 of the new order is fetched.
     */
    private boolean stale_reload(String req_orderby, int req_offset, boolean req_dialog) {
        if (req_orderby.equals(orderby) && req_offset == offset) {
            return false;
        }
        ajaxing = 0;
        if (req_dialog) {
            hideProgress();
        } else {
            refreshLayout.finishLoadMore(500);
        }
        load_data();
        return true;
    }

    private void ajaxstart(){
        // The dialog appears only for a first page requested after a tab switch or a post change,
        // while load-more relies on the footer.
        ajaxing = 1;
        if (offset == 0 && refresh == 0){
            showProgress();
        }
    }

    private void errorstop(){
        // On a first-page error the list is hidden and the footer set to no more data, and the
        // indicator closed depends on whether this was the initial load; nopost and offset stay
        // unchanged.
        ajaxing = 0;
        if (offset == 0){
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1){
                refreshLayout.finishRefresh(500);
            }else{
                hideProgress();
            }
        }
        else{
            // A failed later page ends loading with the no-more-data footer.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop(){
        ajaxing = 0;
        if (offset == 0){
            hideProgress();
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该文章不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE,new QMUIDialogAction.ActionListener(){
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        }
        else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop(){
        // For the first page only the dialog and the no-more flag are handled; for later pages the
        // footer finishes either as final or after a 500 ms delay.
        ajaxing = 0;
        if (offset == 0){
            if (refresh == 0){
                hideProgress();
            }
            if (nopost==1){
                refreshLayout.setNoMoreData(true);
            }
        }
        else{
            if (nopost==1){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else{
                refreshLayout.finishLoadMore(500);
            }

        }
        // For example, after page 1 succeeds offset goes from 0 to 1, so the next load-more asks
        // for page 2.
        offset++;

    }

    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return new QMUIFragment.TransitionConfig(R.anim.scale_enter,R.anim.fragment_fade_exit,R.anim.fragment_fade_enter,R.anim.fragment_fade_exit);
    }

}
