/*
 * Shows the comment list for one post in a fragment: the post arrives through the arguments, its
 * id is added to the stored read history, and pages of comments are fetched from the API into a
 * CommentItemSingleAdapter. Three sort tabs choose the ordering string sent with each page
 * request, and a load-more listener fetches further pages. A full-screen popup posts a top-level
 * comment or a reply, and a like tap updates the adapter before sending the like request. The
 * fields ajaxing, offset, nopost and refresh are shared by the loaders and the finishing helpers,
 * and they decide whether a request may start, which page it asks for and which progress UI gets
 * closed. EventBus messages update counters, like state and reply counts, or reload the list for
 * another post.
 */
package com.lorrono.tata.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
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
 * Registered on the default EventBus from onCreate until onDestroy, so onMessageEvent gets
 * main-thread events only while the fragment exists.
 */
public class SmallVideoCommentsFragment extends BaseFragment {

    /**
     * 1 while a request is in flight and 0 otherwise. load_data, add_topic and dofaved all check
     * and set this one flag, so only one of them runs at a time, and a call made while another is
     * pending returns at once instead of waiting.
     */
    private int ajaxing = 0;
    private QMUITipDialog tipDialog;
    private JSONObject userinfo;

    private OkHttpClient.Builder builder;
    /**
     * Replaced by "per_page" from every page response that has it. A page with fewer items than
     * this value ends paging.
     */
    private int pagesize=20;
    /**
     * Zero-based count of pages already loaded. A request asks for page offset + 1, and ajaxstop
     * increments it after each successful response. At 0 the result goes through the adapter's
     * prepend path; otherwise it is appended.
     */
    private int offset=0;
    /**
     * Set to 1 once a short page arrives. load_data and the load-more listener then stop
     * requesting, until a tab change or post_update resets it to 0.
     */
    private int nopost=0;//翻页超了
    /**
     * Starts at 1. When it is 0, a first-page load opens a loading dialog in ajaxstart and closes
     * it in ajaxstop or errorstop. When it is 1, errorstop finishes the refresh header instead.
     */
    private int refresh=1;//是否下拉刷新

    private Badge cbadge;

    @BindView(R.id.content)
    LinearLayout content;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.layout_for_test)
    QMUILinearLayout layout_for_test;
    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;

    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;

    @BindView(R.id.nodata)
    LinearLayout nodata;

    @BindView(R.id.closeicon)
    IconView closeicon;

    /**
     * Overwritten in initTabs with the number of tab definitions, which is 3.
     */
    private int TAB_COUNT = 3;

    private CommentItemSingleAdapter mAdapter;

    /**
     * Parsed from the "post" argument. Its "id" is the fid sent with new comments and the value
     * stored in read history, and its "comments" counter is incremented locally after each posted
     * reply.
     */
    private JSONObject post;
    /**
     * Tab definitions. Each entry's "type" is sent unchanged as the orderby parameter, and its
     * "name" is the tab label.
     */
    private JSONArray newsterm;
    /**
     * Sent as "id" when listing comments. It comes from its own argument and is not read from the
     * post object.
     */
    private int post_id=0;

    /**
     * Used only to delay the reveal of the post content in load_post.
     */
    private Handler handler = new Handler();

    private OSS oss;

    private String retdatastr;

    /**
     * Holds the popup built by the latest addComment call. add_topic dismisses it after a
     * successful post.
     */
    private QMUIFullScreenPopup mNormalPopup;

    private Bitmap imagepath;

    @BindView(R.id.post_content)
    LinearLayout post_content;

    @BindView(R.id.post_scorll)
    ScrollView post_scorll;

    private OrientationUtils orientationUtils;

    private int videowidth = 0;
    private int videoheight = 0;
    private float rotate = 0;

    private float change_rotate = 0;
    private boolean isPlay;
    private boolean isPause;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before the arguments are read, so it is in place whenever this
        // fragment is popped.
        Intent intent=new Intent();
        intent.putExtra("postlist","load");
        this.setFragmentResult(Activity.RESULT_OK, intent);
        // onCreateView reads the post's id, so callers are expected to pass "post". "post_id"
        // stays 0 when it is absent.
        Bundle arguments = getArguments();
        System.out.println(arguments);
        if (arguments != null) {
            if( arguments.containsKey("post")){
                post=JSONObject.parseObject(arguments.getString("post"));
            }
            if( arguments.containsKey("post_id")){
                post_id=arguments.getInt("post_id");
            }
        }
        // Paired with the unregister in onDestroy.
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


    /**
     * Each event_type is checked in its own if, and an unknown type matches none of them. Every
     * branch assumes the message has a string "event_type".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject jsonObject=event.message;
        console_debug(jsonObject);
        String event_type=jsonObject.getString("event_type");
        //点赞更新
        if(event_type.equals("comment_faved_update"))
        {
            // The adapter tags each like row with "faved" plus the comment id and stores a status
            // value under R.id.status. findViewWithTag only finds rows that are currently
            // attached, so comments that are not bound are skipped.
            LinearLayout  feedback_laud=(LinearLayout)mRecyclerView.findViewWithTag("faved"+ jsonObject.getInteger("id"));
            if(feedback_laud!=null)
            {
                int status=(int)feedback_laud.getTag(R.id.status);
                mAdapter.voter_change(jsonObject.getInteger("faved_status"),status);
            }
        }
        if(event_type.equals("feeds_comment_update"))
        {

            // The reply counter view is tagged "reply" plus the comment id, with its adapter
            // position stored under R.id.pos. That position is what add_replycount uses.
            TextView  feedback_laud=(TextView)mRecyclerView.findViewWithTag("reply"+ jsonObject.getInteger("id"));
            if(feedback_laud!=null)
            {
                int pos=(int)feedback_laud.getTag(R.id.pos);
                mAdapter.add_replycount(pos);
            }

            // The post's comment total is kept in step with replies made in the child screen.
            // Setting "comment_count" to 1 marks that the count changed.
            int comment_count=post.getInteger("comments")+1;
            post.put("comments",comment_count);
            post.put("comment_count",1);
        }
        // Builds a reading-reward record for this post: type 18, process 1, callback 1, the
        // current user's id. It is handed to cfc_upadte.
        if(event_type.equals("cfc_read")) {
            JSONObject param = new JSONObject();
            param.put("relate_object", post.getInteger("id"));
            param.put("type", 18);
            param.put("process", 1);
            param.put("name", "阅读奖励");
            param.put("callback", 1);
            param.put("uid", userinfo.getInteger("id"));
            cfc_upadte(param);
        }

        // Switches to another post. Ordering returns to the first tab's string and paging restarts
        // at page 1. With refresh at 0 the reload shows the loading dialog. The selected tab is
        // not changed here.
        if(event_type.equals("post_update"))
        {
            post=JSONObject.parseObject(jsonObject.getString("post"));
            post_id=jsonObject.getInteger("post_id");
            orderby = "likestime desc,id desc";
            offset = 0;
            nopost = 0;
            refresh = 0;
            refreshLayout.setNoMoreData(false);
            load_data();
        }

    }

    /**
     * Calls run in this order: read history, top bar, tabs, the adapter and refresh listeners in
     * setRefreshHeader, the click handlers, then the first page load.
     */
    @Override
    protected View onCreateView() {


        //设置字体颜色深色，for MIUI and FlyMe
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());


        // Inflated with a null parent, so the root keeps the layout's own attributes without a
        // container's parameters.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideo_comments,null);
        ButterKnife.bind(this, root);

        // A tap on the "body" view closes the fragment, the same as the close icon.
        root.findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // Needs post to be non-null, since its id is read before any view is set up.
        read_history(post.getIntValue("id"));

        initTopBar();
        initTabs();
        setRefreshHeader();
        initEvent();
        load_post();
        return root;
    }

    /**
     * Reads the "post_history" array from preferences, appends post_id if it is missing, and
     * writes the array back. For example, history [5, 9] with id 12 becomes [5, 9, 12], and with
     * id 9 it stays [5, 9].
     */
    private void read_history(int post_id )
    { JSONArray posthistory=AppUtils.get_prefs_array("post_history");
        int ishave=0;
        // Scans every entry without stopping early, so a match anywhere sets ishave.
        for(int i=0;i<posthistory.size();i++)
        {
            int id=posthistory.getIntValue(i);
            if(post_id == id)
                ishave=1;
        }
        if( ishave != 1 )
            posthistory.fluentAdd(post_id);
        // Written back even when nothing was added.
        PreferenceUtils.setString("post_history", posthistory.toJSONString());

    }

    /**
     * The reply field starts a top-level comment: pid 0, no nickname and reply_user 0, so the hint
     * asks for comment text.
     */
    private void initEvent() {

        reply_filed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addComment(view,0,"",0);
            }
        });
        closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }



    /**
     * Opens the user's profile, passing the id and display name as arguments.
     */
    private void toUser(int user_id , String user_name)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", user_id);
        bundle.putString("user_name", user_name);
        UserCenterFragment userfg = new UserCenterFragment();
        userfg.setArguments(bundle);
        this.startFragment(userfg);
    }
    /**
     * Sends a GET to the API path given in param "api". The comment id goes out as both "fid" and
     * "id", along with the string "type". On code 200 it broadcasts an EventBus event matching the
     * api: follow_update, fave_update with id and status, or collection_update. Other codes show
     * the server's "msg". The adapter is not touched here, so the like state set before the call
     * stays on screen.
     */
    private void dofaved(JSONObject param) {
        // Returns without sending if any other request is in flight.
        if(ajaxing==1) return;
        String type=param.getString("type");
        ajaxing=1;
        // A new client with 2000 ms read, write and connect timeouts is built for each call.
        builder = new OkHttpClient.Builder();
//设置超时时间; 设置写的超时时间; 设置连接超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        console_debug(param);
        Log.e("getItemViewType","mod:https://api.videoapp.example/api/"+param.getString("api"));
        OkGo.<JSONObject>get("https://api.videoapp.example/api/"+param.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", param.getInteger("id"))
                .params("id", param.getInteger("id"))
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    // ajaxing is cleared before the body is read, so the next request can start
                    // even if handling this one throws.
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;

                        console_debug(response.body());
                        JSONObject jsonObject = response.body();
                        if (jsonObject.getIntValue("code") == 200) {
                            if(param.getString("api").equals("users/follow"))
                            {
                                JSONObject jsonObject_fav=new JSONObject();
                                jsonObject_fav.put("event_type","follow_update");
                                EventBus.getDefault().post(new MessageEvent(jsonObject_fav));
                            }

                            // Likes from this screen use video/Fabulous, so they produce
                            // fave_update. This fragment listens for comment_faved_update, so it
                            // does not react to its own like.
                            if(param.getString("api").equals("video/Fabulous"))
                            {
                                JSONObject jsonObject_fav=new JSONObject();
                                jsonObject_fav.put("event_type","fave_update");
                                jsonObject_fav.put("id",param.getInteger("id"));
                                jsonObject_fav.put("status",param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(jsonObject_fav));

                            }
                            if(param.getString("api").equals("video/Collection"))
                            {

                                JSONObject jsonObject_fav=new JSONObject();
                                jsonObject_fav.put("event_type","collection_update");
                                jsonObject_fav.put("id",param.getInteger("id"));
                                jsonObject_fav.put("status",param.getInteger("status"));
                                EventBus.getDefault().post(new MessageEvent(jsonObject_fav));


                            }



                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });

    }
    //新增主题
    private void add_topic(final String content,int pid,int reply_user)
    {
        // Requires a logged-in user: an empty "Token" sends the user to login and nothing is
        // posted. The user info is reloaded here because login may have happened since the last
        // request.
        userinfo=AppUtils.get_user_info();
        if(userinfo.getString("Token").isEmpty())
        {
            toLogin();
            return;
        }

        String lastreplytime= PreferenceUtils.getString("lastreplytime","");
        if(!lastreplytime.isEmpty()){
            Date date = new Date(System.currentTimeMillis());
            long last=date.getTime();
            long elapsed=(last - Long.parseLong(lastreplytime) ) / 3600;
        }
        // Rejects text identical to the last successfully posted reply. For example, after "ok" is
        // posted, sending "ok" again only shows a toast. The text is stored only on code 200, so a
        // failed post can be retried with the same text.
        String reply_ct= PreferenceUtils.getString("lastreplyct","");
        if(!reply_ct.isEmpty()){
                 if(reply_ct.equals(content))
                {
                    Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        // This check comes after the login and duplicate checks, so those toasts still appear
        // while another request is in flight.
        if(ajaxing==1) return;

        ajaxing=1;
        builder = new OkHttpClient.Builder();
//设置超时时间; 设置写的超时时间; 设置连接超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // The dialog opened here is closed in both onSuccess and onError.
        showProgress();

        // Posts the comment with fid as the post id, pid as the parent comment (0 for top level),
        // reply_user, and type 7.
        OkGo.<JSONObject>post("https://api.videoapp.example/api/feeds/comment")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", post.getInteger("id"))
                .params("reply_user", reply_user)
                .params("content", content)
                .params("pid", pid)
                .params("type", 7)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing=0;

                        console_debug(response.body());
                        JSONObject jsonObject=response.body();
                        if(jsonObject.getIntValue("code")==200)
                        {
                            // Read before the increment below. A value of 0 means the list is
                            // showing the nodata view, so it must be made visible first.
                            int comment_count=post.getInteger("comments");

                            // The server returns the created comment inside data.data. insert uses
                            // its first element.
                            JSONArray data=jsonObject.getJSONObject("data").getJSONArray("data");
                            //没有评论，第一次评论，直接增加
                            if(comment_count == 0)
                            {
                                //文章已无评论 隐藏nodata
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(data);
                            }
                            else
                            {
                                // A reply goes under its parent row, found by the tag "parent"
                                // plus pid and its R.id.pos position. If that row is not attached,
                                // nothing is inserted locally, but the count below still
                                // increases.
                                if(pid!=0)//子评论需要插入父评论中
                                {
                                    LinearLayout  feedback_laud=(LinearLayout)mRecyclerView.findViewWithTag("parent"+ pid);
                                    if(feedback_laud!=null)
                                    {
                                        int pos=(int)feedback_laud.getTag(R.id.pos);
                                        mAdapter.addsubcomment(data,pos);
                                    }
                                }
                                else
                                    mAdapter.insert(data.getJSONObject(0));
                            }


                            // The count grows by one on every successful post, top-level or reply.
                            comment_count=comment_count+1;
                            post.put("comments",comment_count);
                            post.put("comment_count",1);

                            Toast.makeText(getContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            // Closing the popup runs its onDismiss, which makes the main content
                            // visible again.
                            mNormalPopup.dismiss();
                            // Stored as epoch milliseconds in string form.
                            PreferenceUtils.setString("lastreplytime", "" + new Date(System.currentTimeMillis()).getTime());
                            //缓存最后提交的数据
                            PreferenceUtils.setString("lastreplyct", content);
                        }
                        else
                        {
                            Toast.makeText(getContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        hideProgress();
                        ajaxing=0;

                    }
                });
    }
    /**
     * Hides the main content while the popup is open and restores it in onDismiss. The box is
     * anchored to the bottom with width 0, which in ConstraintLayout means match constraints, and
     * it is constrained to the left, right and bottom edges. pid and reply_user are captured by
     * the send button, so each popup posts to the target it was opened for.
     */
    private void addComment(View view, int pid, final String toNickName, final int reply_user)
    {
        content.setVisibility(View.GONE);
        final FrameLayout container = new FrameLayout(getContext());
        container.setFitsSystemWindows(true);
        View contentView = View.inflate(getContext(), R.layout.comment_reply_box, null);
        QMUILinearLayout layout_search = contentView.findViewById(R.id.layout_search);
        final EditText msg = contentView.findViewById(R.id.msg);
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        TextView btn_fabu = contentView.findViewById(R.id.btn_fabu);


        // An empty nickname means a top-level comment; otherwise the hint shows "@" and the name
        // being answered.
        if(toNickName.isEmpty())  msg.setHint("请输入评论内容");
        else msg.setHint("@"+toNickName);
        layout_search.setRadius(20);
        container.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        ConstraintLayout.LayoutParams wrapLP = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // 0 dp, so the box sits flush with the screen edges and bottom.
        int margin = QMUIDisplayHelper.dp2px(getContext(), 0);
        wrapLP.leftToLeft = 0;
        wrapLP.rightToRight = 0;
        wrapLP.bottomToBottom = 0;
        wrapLP.leftMargin = margin;
        wrapLP.rightMargin = margin;
        wrapLP.bottomMargin = margin;


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNormalPopup.dismiss();
            }
        });
        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike add_topic, a missing token here only shows a toast and does not open
                // login.
                userinfo=AppUtils.get_user_info();
                if(userinfo.getString("Token").isEmpty())
                {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                String content=msg.getText().toString();
                // Only an empty string is rejected; the text is sent exactly as typed.
                if(content.isEmpty())
                {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                add_topic(content ,pid,reply_user);

            }
        });
        // Each call builds a new popup and replaces the reference that add_topic later dismisses.
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup
                .addView(container, wrapLP)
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
                .show(view);
    }

    /**
     * Builds one tab per definition with 16 dp text in both states, colored from the tab color
     * attributes. Selecting a tab reloads from page 1 only when its ordering differs from the
     * current one, resetting offset, nopost and refresh so ajaxstart shows the loading dialog.
     */
    private void initTabs()
    {
        QMUITabBuilder qmuiTabBuilder = mTabSegment.tabBuilder();
        int space = QMUIDisplayHelper.dp2px(getContext(), 16);
        qmuiTabBuilder.setTextSize(space,space);
        qmuiTabBuilder.setColorAttr(R.attr.color_tab,R.attr.color_tab_on);
        newsterm=JSONArray.parseArray("[{'is_follow':1,'type':'likestime desc,id desc','name':'评论'},{'is_tuijian':1,'type':'id desc','name':'最新'},{'is_tuijian':1,'type':'likes desc,id desc','name':'热门'}]");

        for(int i=0;i<newsterm.size() ;i++)
        {
            JSONObject term=newsterm.getJSONObject(i);
            mTabSegment.addTab(
                    qmuiTabBuilder.setText(term.getString("name")).build(getContext()
                    ));
        }
        TAB_COUNT=newsterm.size();


        int pagerspace = QMUIDisplayHelper.dp2px(getContext(), 25);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 3), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(pagerspace);
        mTabSegment.setPadding(pagerspace,0,pagerspace,0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int i1) {
                Logger.d("onTabSelected sub:" + i1);
                JSONObject term=newsterm.getJSONObject(i1);
                String orderbytemp=term.getString("type");
                // Comparing with the current orderby skips a reload when the active ordering is
                // chosen again.
                if(!orderbytemp.equals(orderby))
                {
                  orderby=orderbytemp;
                  offset=0;
                  nopost=0;
                  refresh=0;
                  refreshLayout.setNoMoreData(false);
                  load_data();
                }


            }

            @Override
            public void onTabUnselected(int i1) {
            }

            @Override
            public void onTabReselected(int i1) {
            }
            @Override
            public void onDoubleTap(int index) {
            }
        });

        // Tab 0's ordering equals the initial orderby, so selecting it starts no request. The
        // first page comes from load_post, after mAdapter exists.
        mTabSegment.selectTab(0);



    }

    /**
     * Applies QMUI's rounded corners to the top container.
     */
    private void initTopBar()
    {

        layout_for_test.setRadius(30,3);

    }


    /**
     * Starts equal to the first tab's "type". onTabSelected compares against it, and post_update
     * resets it.
     */
    private String orderby="likestime desc,id desc";
    /**
     * FalsifyHeader lets the list be pulled down without any refresh listener being set here.
     * Load-more fetches the next page only while nopost is 0.
     */
    private void setRefreshHeader()
    {

        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                if(nopost==0)
                {
                    load_data();
                }


            }
        });
        // canScrollVertically returns false, so the RecyclerView lays out its rows without
        // scrolling them, and scrolling must come from an enclosing view.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()) {
           @Override
            public  RecyclerView.LayoutParams  generateDefaultLayoutParams () {
                return new  RecyclerView.LayoutParams (
                        ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            } });
        // Created with no data. load_data fills it with prepend for the first page and append for
        // later pages.
        mAdapter = new CommentItemSingleAdapter(getContext(),null);
        mAdapter.setOnItemClickListener(new CommentItemSingleAdapter.OnItemClickListener()
        {
            // Here post is the clicked comment, not the field. The view id chooses the action:
            // open the reply thread, expand content, reply inline, or toggle a like.
            @Override
            public void onItemClick(View view, int position,JSONObject post) {

                switch (view.getId()) {
                    case R.id.reply:

                        Bundle bundle = new Bundle();
                        bundle.putString("post", post.toString());
                        // The thread screen gets the comment JSON together with this fragment's
                        // post_id and the type constants used for the post and its comments.
                        bundle.putInt("post_id", post_id);
                        bundle.putInt("type", 7);//文章类型
                        bundle.putInt("comment_type", 8);//评论类型
                        bundle.putString("api", "feeds/comment");

                        CommentsReplyFragment rfg = new CommentsReplyFragment();
                        rfg.setArguments(bundle);

                        startFragment(rfg);
                        break;
                    case R.id.comment_content:
                        mAdapter.content_change(1,position);

                        break;

                    case R.id.comment_content_reply:

                        JSONObject users= post.getJSONObject("users");
                        // The reply takes the comment's own "pid" as parent and its author as
                        // reply_user, so the popup hint shows "@username".
                        addComment(view,post.getIntValue("pid"),users.getString("username"),users.getIntValue("uid"));

                        break;
                    case R.id.laud:
                        userinfo=AppUtils.get_user_info();
                        if(userinfo.getString("Token").isEmpty())
                        {
                            toLogin();
                            return;
                        }
                        JSONObject param=new JSONObject();
                        // FlowerLike above 0 means the user already likes the comment, so the
                        // request unlikes it (status 0); otherwise it likes it (status 1). For
                        // example, FlowerLike = 1 gives status 0. The adapter changes first, then
                        // the request goes out.
                        int FlowerLike=post.getInteger("FlowerLike");

                        int likes=post.getInteger("likes");

                        param.put("type","8");
                        param.put("api","video/Fabulous");
                        param.put("id",post.getInteger("id"));
                        int status=0;
                        if(FlowerLike>0)
                            status=0;
                        else
                            status=1;
                        param.put("status",status);

                        mAdapter.voter_change(status,position);

                        dofaved(param);
                        break;


                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Opens a loading dialog and starts the first page. After 500 ms it reveals the post content
     * and closes the dialog whether or not the page has arrived. refresh is 1 at this point, so
     * ajaxstart does not open a second dialog.
     */
    private void load_post()
    {
        showProgress();
        load_data();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                post_content.setVisibility(View.VISIBLE);
                hideProgress();
            }
        }, 500);

    }
    /**
     * Returns early while a request is pending or after the last page. It requests page offset + 1
     * for post_id using the current orderby.
     */
    private void load_data(){
        if(ajaxing==1) return;

        if(nopost==1) return;
        userinfo=AppUtils.get_user_info();


        builder = new OkHttpClient.Builder();
//设置超时时间; 设置写的超时时间; 设置连接超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ajaxstart();
        OkGo.<JSONObject>get("https://api.videoapp.example/api/video/comment_list")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("id", post_id)
                .params("type", 7)
                .params("orderby",orderby)
                .params("page", offset + 1)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject jsondata=response.body();

                        JSONObject retdata=new JSONObject();
                        JSONArray post=new JSONArray();
                        // A response without data or data.data leaves an empty array, which counts
                        // as a short page.
                        if(jsondata.containsKey("data"))
                        {
                            retdata=jsondata.getJSONObject("data");
                            if(retdata.containsKey("data")) post=retdata.getJSONArray("data");

                        }
                        // For example, with per_page 20: a first page of 20 rows keeps nopost at 0
                        // and moves offset to 1, and a second page of 7 rows sets nopost, so
                        // ajaxstop finishes load-more with no more data.
                        if(retdata.getInteger("per_page")!=null) pagesize=retdata.getInteger("per_page");
                        //无贴子了，下一页也不调用数据
                        if(post.size()<pagesize) nopost=1;

                        if(offset>0)
                        {
                            mAdapter.append(post);
                        }
                        else
                        {

                            // An empty first page hides the list and shows the nodata view
                            // instead.
                            if(post.size()>0) {
                                //文章已无评论 隐藏nodata
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(post);
                            }
                            else{
                                mRecyclerView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        }

                        // Reached only after a successful response; it clears ajaxing and advances
                        // offset.
                        ajaxstop();
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        errorstop();
                    }
                });

    }

    /**
     * Each call creates and stores a new dialog. hideProgress dismisses only the one stored last.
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

    /**
     * Marks a request in flight. Only a first-page load with refresh at 0 opens the loading
     * dialog.
     */
    private void ajaxstart()
    {
        ajaxing=1;
        if(offset==0 && refresh==0)
        showProgress();
    }

    /**
     * Clears ajaxing without advancing offset. A failed first page hides the list, marks no more
     * data, and finishes the refresh header when refresh is 1, or closes the dialog when it is 0.
     * A failed later page ends load-more with no more data.
     */
    private void errorstop()
    {    ajaxing=0;
        if(offset==0)
        {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if(refresh==1)
                refreshLayout.finishRefresh(500);
            else
                hideProgress();

        }
        else
            refreshLayout.finishLoadMoreWithNoMoreData();
    }
    /**
     * On the first page, closes the dialog and shows a message that the post does not exist;
     * confirming closes the fragment. On later pages it only ends load-more with no more data.
     */
    private void nodatastop()
    {    ajaxing=0;
        if(offset==0)
        {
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
        else
            refreshLayout.finishLoadMoreWithNoMoreData();
    }
    /**
     * Runs the first-page and later-page finishing paths opposite ajaxstart, then increments
     * offset after every successful response, including an empty first page.
     */
    private void ajaxstop()
    {    ajaxing=0;
        if(offset==0)
        {
            if(refresh==0)
                hideProgress();
            if(nopost==1)
            {
                refreshLayout.setNoMoreData(true);
            }

        }
        else
        {
            if(nopost==1)
            {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            else{
                refreshLayout.finishLoadMore(500);
            }

        }
        offset++;
    }


    /**
     * Uses a scale animation for entering and fade animations for the other transitions.
     */
    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return new TransitionConfig(
                R.anim.scale_enter,
                R.anim.fragment_fade_exit, R.anim.fragment_fade_enter,
                R.anim.fragment_fade_exit);
    }

}
