/*
 * Shows one comment with all its replies. The comment arrives as a JSON string argument and is
 * drawn into a header with author, avatar, text, time and like state. Its replies are fetched page
 * by page from a fixed list endpoint into a RecyclerView. A shared ajaxing flag lets only one list
 * load or reply post run at a time, while offset, nopost and refresh decide which progress and
 * footer states the ajaxstart, ajaxstop and errorstop helpers set. Replies are typed in a
 * full-screen popup and posted to the endpoint named by the api argument. Successful header likes
 * and replies are announced through EventBus, and follow updates from other screens are written
 * back into the held post.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.squareup.picasso.Picasso;
import com.lorrono.tata.ByWebViewActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.CommentIreplyAdapter;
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

public class CommentsReplyFragment extends BaseFragment {
    /**
     * 1 while a list page load or a reply post is in flight. load_data and add_topic both return
     * early while it is set, so a reply sent during a page load is ignored and its popup stays
     * open.
     */
    private int ajaxing = 0;
    /**
     * Items expected per page. It is replaced by the server's per_page value whenever a list
     * response carries one, and a page shorter than this ends paging.
     */
    private int pagesize = 20;
    /**
     * Count of list pages loaded successfully, so the next request asks for page offset + 1. Only
     * ajaxstop advances it, and 0 marks the first page for the progress and visibility branches.
     */
    private int offset = 0;
    /**
     * Set to 1 once a short page arrives; both load_data and the load-more listener then stop
     * requesting.
     */
    private int nopost = 0;
    /**
     * Chooses between the pull-to-refresh completion and the progress dialog for the first page in
     * ajaxstart, ajaxstop and errorstop.
     */
    private int refresh = 0;
    private int is_collection = 0;
    /**
     * Sent as id with each list request and as fid with each posted reply.
     */
    private int post_id=0;
    /**
     * Sort clause passed unchanged as the orderby list parameter.
     */
    private String orderby="likestime desc,id desc";
    /**
     * Endpoint path, relative to the API base, that replies are posted to; its value also picks
     * which update event is broadcast after a reply.
     */
    private String api="feeds/comment";
    /**
     * Sent as type with both the reply list request and each posted reply.
     */
    private int type=1;

    /**
     * Type sent when liking the header comment; list rows use a fixed type instead.
     */
    private int comment_type=4;
    @BindView(R.id.post_scorll)
    ScrollView post_scorll;

    @BindView(R.id.avatar)
    QMUIRadiusImageView avatar;

    @BindView(R.id.comment_author)
    TextView comment_author;

    @BindView(R.id.comment_content)
    ExpandableTextView comment_content;

    @BindView(R.id.datetime)
    TextView datetime;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;


    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Holds the reply rows. It is created with no data in setRefreshHeader and filled through
     * prepend, append and insert.
     */
    private CommentIreplyAdapter mAdapter;


    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.textTitle)
    TextView textTitle;

    @BindView(R.id.voter_count)
    TextView voter_count;

    @BindView(R.id.voter_icon)
    IconView voter_icon;

    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;

    @BindView(R.id.laud)
    LinearLayout laud;

    /**
     * Popup of the most recent addComment call. The cancel button and a successful add_topic
     * dismiss whichever popup is stored here.
     */
    private QMUIFullScreenPopup mNormalPopup;

    /**
     * Only the latest dialog from showProgress is kept, so hideProgress dismisses that one.
     */
    private QMUITipDialog tipDialog;
    private OkHttpClient.Builder builder;
    private JSONObject userinfo;
    /**
     * The parent comment parsed from the arguments. It feeds the header and the reply counter and
     * gives the pid for list requests, and its likes, FlowerLike and reply_count fields are
     * rewritten locally as the user acts.
     */
    private JSONObject post;
    private String retdatastr;



    /**
     * Sets a result for the previous fragment, reads the optional arguments over the field
     * defaults, and registers for EventBus messages, which onDestroy undoes. Keys missing from the
     * bundle leave the defaults in place, but initPostView reads post right away, so a post
     * argument is required.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent3 = new Intent();
        intent3.putExtra("postlist", "load");
        // The result extra postlist=load is set before any argument is read, so it does not depend
        // on them.
        setFragmentResult(RESULT_OK, intent3);
        final Bundle param = getArguments();
        System.out.println(param);
        if (param != null) {

            if (param.containsKey("post")) {
                // The post argument is a JSON string and is parsed into the JSONObject the whole
                // screen works on.
                post = JSON.parseObject(param.getString("post"));
                console_debug(post);
            }
            if (param.containsKey("post_id")) {
                post_id=param.getInt("post_id");
            }
            if (param.containsKey("type")) {
                type=param.getInt("type");
            }
            if (param.containsKey("comment_type")) {
                comment_type=param.getInt("comment_type");
            }
            if (param.containsKey("api")) {
                api=param.getString("api");
            }
        }
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every MessageEvent posted while registered, including those this
     * fragment posts itself; only user_follow_update is handled. When the event's id equals the
     * uid of the post's author, faved_status is stored as the post's follow_count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        final JSONObject data = event.message;
        console_debug(data);

        if (data.getString("event_type").equals("user_follow_update")) {
            int uid = data.getInteger("id");
            int faved_status = data.getInteger("faved_status");
            if (uid == post.getJSONObject("users").getInteger("uid")) {
                post.put("follow_count", faved_status);
            }
        }
    }


    /**
     * Builds the view, then fills it in a fixed order. setRefreshHeader must run before load_data
     * because it creates mAdapter, which the list callback writes into.
     */
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.commentsreply_fragment, null);
        ButterKnife.bind(this, root);

        View body = root.findViewById(R.id.body);
        // The body is pushed down by the status bar height so its content does not sit under the
        // status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);

        initTopBar();
        initPostView();

        setRefreshHeader();
        initEvent();
        load_data();


        return root;
    }

    private void initEvent() {

        reply_filed.setOnClickListener(new View.OnClickListener() {  //回复弹出评论
            @Override
            public void onClick(View v) {

                // A top-level reply: pid is the parent comment's id, there is no name for the
                // hint, and reply_user is 0.
                addComment(v, post.getInteger("id"), "",0);

            }
        });

        laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User info is reloaded on each tap. An empty token sends the user to login and
                // nothing else happens.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()) {
                    toLogin();
                    return;
                }
                JSONObject postset = new JSONObject();
                int rn = post.getInteger("FlowerLike");
                int rc = post.getInteger("likes");

                postset.put("type",comment_type);
                postset.put("api", "video/Fabulous");
                postset.put("id", post.getInteger("id"));
                // The bus key makes dofaved broadcast comment_faved_update after a successful
                // request.
                postset.put("bus", "comment_faved");
                // FlowerLike flips between 0 and 1 and likes moves with it. For FlowerLike 0 and
                // likes 5, the post becomes FlowerLike 1 and likes 6, and status 1 is sent;
                // tapping again gives 0, 5 and status 0.
                if (rn > 0) {
                    rn = 0;
                } else {
                    rn = 1;
                }
                post.put("FlowerLike", rn);
                postset.put("status", rn);
                if (rn > 0) {
                    rc++;
                } else {
                    rc--;
                }
                post.put("likes", rc);
                // The header is redrawn from the changed post before the request is sent, so the
                // new state shows at once.
                set_voter(voter_count, voter_icon, post);
                dofaved(postset);


            }
        });

    }


    /**
     * Opens the user page for the given uid, passing the uid and the name as the user_id and
     * user_name arguments.
     */
    private void toUser(int uid, String username) {
        Bundle arg = new Bundle();
        arg.putInt("user_id", uid);
        arg.putString("user_name", username);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(arg);
        startFragment(fragment);
    }


    /**
     * Sends a like toggle as a GET to the API base plus postset's api, passing the target id as
     * both fid and id, with postset's type. userinfo must already be loaded, since the token
     * header comes from it. Only a code 200 answer on a postset with a bus key posts
     * comment_faved_update with the id and the sent status; other codes show the server's msg.
     */
    private void dofaved(final JSONObject postset) {
        // The type is read as a string, so the integer comment_type and the string "9" from list
        // rows are sent the same way.
        String type=postset.getString("type");
        // A fresh client with 2-second read, write and connect timeouts is built for every request
        // and kept in the shared builder field.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        console_debug(postset);
        Log.e("getItemViewType", "mod:" + "https://api.example/api/" + postset.getString("api"));
        OkGo.<JSONObject>get("https://api.example/api/" + postset.getString("api"))
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", postset.getInteger("id"))
                .params("id", postset.getInteger("id"))
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject ret = response.body();
                        int ret_code = ret.getIntValue("code");
                        if (ret_code == 200) {
                            if (postset.containsKey("bus")) {
                                JSONObject postdata = new JSONObject();
                                postdata.put("faved_status", postset.getInteger("status"));
                                postdata.put("event_type", "comment_faved_update");
                                postdata.put("id", postset.getInteger("id"));
                                EventBus.getDefault().post(new MessageEvent(postdata));
                            }
                        } else {
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                    }
                });

    }


    /**
     * Posts a reply and, on success, adds it to the list and updates the counters and stored
     * state. The checks run in order: login token, then a match against the last content sent
     * successfully, then the ajaxing guard, so a rejected duplicate never sets the flag.
     */
    private void add_topic(String content,int pid,int reply_user) {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();return;
        }
        String lastreplytime = PreferenceUtils.getString("lastreplytime", "");
        if (!lastreplytime.isEmpty()) {
            Date currentTime = new Date(System.currentTimeMillis());
            long now = currentTime.getTime();
            long oldtime = Long.parseLong(lastreplytime);
            long lastday = (now - oldtime) / 3600;
        }

        // lastreplyct holds the text of the last successful reply. Sending the same text again is
        // refused with a toast, even when it answers a different comment.
        String lastreplyct = PreferenceUtils.getString("lastreplyct", "");
        if (!lastreplyct.isEmpty() && lastreplyct.equals(content)) {
            Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // ajaxing is shared with load_data, so a reply made while a page is loading is ignored and
        // its popup stays open.
        if (ajaxing == 1) return;
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        showProgress();
        // Posted to the api endpoint. fid is post_id, pid names the comment being answered, and
        // reply_user is the account being answered, or 0 for a top-level reply.
        OkGo.<JSONObject>post("https://api.example/api/" + api)
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("fid", post_id)
                .params("reply_user",reply_user)
                .params("content", content)
                .params("pid", pid)
                .params("type", type)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        // The flag and the dialog are cleared before the code is checked, so a
                        // rejected reply can be retried.
                        ajaxing = 0;
                        JSONObject ret = response.body();
                        int ret_code = ret.getIntValue("code");
                        if (ret_code == 200) {
                            int comment_count = post.getInteger("reply_count");
                            JSONArray comments;
                            JSONObject data = ret.getJSONObject("data");
                            comments = data.getJSONArray("data");
                            // When the counter was 0, the list may have been hidden by an empty
                            // first load, so it is made visible and the whole returned array is
                            // prepended. Otherwise only the first returned item is inserted.
                            if (comment_count == 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(comments);
                            } else {
                                mAdapter.insert(comments.getJSONObject(0));
                            }
                            // reply_count is taken from the post as it was before this reply. With
                            // 3 replies it becomes 4 and the title reads 全部回复（4）.
                            comment_count++;
                            post.put("reply_count", comment_count);
                            post_commentcount();
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                            mNormalPopup.dismiss();
                            // Time and text are stored only after success, so a failed post does
                            // not block resending the same text.
                            Date currentTime = new Date(System.currentTimeMillis());
                            PreferenceUtils.setString("lastreplytime", "" + currentTime.getTime());
                            PreferenceUtils.setString("lastreplyct", content);

                            JSONObject postdata = new JSONObject();
                            // The event type depends on api: feeds_comment_update for
                            // feeds/comment and toutiao_comment_update for any other value. The id
                            // sent is the pid that was answered.
                            if(api.equals("feeds/comment")){
                                postdata.put("event_type", "feeds_comment_update");
                            }else{
                                postdata.put("event_type", "toutiao_comment_update");
                            }

                            postdata.put("id", pid);
                            EventBus.getDefault().post(new MessageEvent(postdata));

                        } else {
                            Toast.makeText(getContext(), ret.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A transport failure clears the flag and the dialog but leaves the popup
                        // open with its text.
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }
                });

    }


    private void addComment(final View view, final int pid,String username,final int reply_user) {

        FrameLayout root = new FrameLayout(getContext());
        root.setFitsSystemWindows(true);

        View layout = View.inflate(getContext(), R.layout.comment_reply_box, null);
        final QMUILinearLayout cardView = layout.findViewById(R.id.layout_search);
        final EditText msg = layout.findViewById(R.id.msg);
        final TextView btn_cancel = layout.findViewById(R.id.btn_cancel);
        final TextView btn_fabu = layout.findViewById(R.id.btn_fabu);
        if(username.isEmpty()){
            msg.setHint("请输入评论内容");
        }else{
            msg.setHint("@"+username);
        }

        cardView.setRadius(20);
        // The inflated box fills the root's width at its natural height.
        root.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The root is pinned to the parent's left, right and bottom with zero margins, since
        // corner is 0 dp, so the box spans the full width along the bottom edge.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        int corner = QMUIDisplayHelper.dp2px(getContext(), 0);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = corner;
        layoutParams.rightMargin = corner;
        layoutParams.bottomMargin = corner;

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalPopup.dismiss();
            }

        });


        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the header buttons, a missing token here shows a toast instead of opening
                // login; add_topic checks the token again.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()) {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                String content = msg.getText().toString();
                // Only a fully empty field is rejected; text made only of spaces is passed on as
                // typed.
                if (content.isEmpty()) {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                add_topic(content,pid,reply_user);
            }
        });

        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup
                .addView(root, layoutParams)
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
                    }
                })
                .show(view);
    }

    /**
     * Adds a back button that pops this fragment and sets the fixed top bar title.
     */
    private void initTopBar() {
        QMUIAlphaImageButton backBtn =mTopBar.addLeftBackImageButton();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle("全部回复");
    }


    /**
     * Sets up the refresh layout, the reply list and its adapter, all of which must exist before
     * load_data runs.
     */
    private void setRefreshHeader() {
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for another page only while nopost is 0. load_data checks again
                // and also skips while ajaxing is set.
                if (nopost == 0) {
                    load_data();
                }
            }
        });

        // Items take the full width, and the list reports it cannot scroll vertically, so
        // scrolling is left to the surrounding layout.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mAdapter = new CommentIreplyAdapter(getContext(),null);
        // Row clicks are dispatched by the id of the clicked view.
        mAdapter.setOnItemClickListener(new CommentIreplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                JSONObject users=null;
                switch (view.getId()) {
                    // Replying to a row uses that row's id as pid, so the new reply is attached to
                    // it and addressed to its author.
                    case R.id.reply:
                        users=data.getJSONObject("users");
                        addComment(view, data.getIntValue("id"),users.getString("username"),users.getIntValue("uid"));
                        break;
                    // Tapping a row's author replies at the top level, with the parent comment's
                    // id as pid, but addressed to that author.
                    case R.id.comment_author:
                        users=data.getJSONObject("users");
                        addComment(view, post.getInteger("id"),users.getString("username"),users.getIntValue("uid"));
                        break;
                    // Opens the row's url in the web view with an empty title.
                    case R.id.comment_content:  //内容
                        String url = data.getString("url");
                        Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "");
                        intent.putExtra("state", 0);
                        startActivity(intent);
                        break;
                    // The row's like flips between 0 and 1 and is handed to the adapter at that
                    // position. The request uses type "9" and no bus key, so no event is broadcast
                    // after it succeeds.
                    case R.id.laud:
                        userinfo = AppUtils.get_user_info();
                        if (userinfo.getString("Token").isEmpty()) {
                            toLogin();
                            return;
                        }
                        JSONObject postset = new JSONObject();
                        int rn = data.getInteger("FlowerLike");
                        int rc = data.getInteger("likes");

                        postset.put("type", "9");
                        postset.put("api", "video/Fabulous");
                        postset.put("id", data.getInteger("id"));
                        if (rn > 0) {
                            rn = 0;
                        } else {
                            rn = 1;
                        }
                        mAdapter.voter_change(rn, position);
                        dofaved(postset);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fills the header from post: author name and avatar when a users object exists, then the like
     * state, content, time and reply count title. post must hold likes, FlowerLike and
     * reply_count, because they are read as Integer and unboxed.
     */
    private void initPostView() {
        if (post.get("users") != null) {
            JSONObject users = post.getJSONObject("users");
            comment_author.setText(users.getString("username"));


            // Picasso loads the avatar only for a non-empty URL and shows the default avatar image
            // while it loads.
            if (users.get("avatar") != null && !users.getString("avatar").equals("")) {
                Picasso.get().load(users.getString("avatar")).placeholder(R.mipmap.avatar).into(avatar);
            }


        }

        set_voter(voter_count, voter_icon, post);

        comment_content.setContent(post.getString("content"));

        // Links in the content open in the web view, with the link text used as the URL.
        comment_content.setLinkClickListener(new ExpandableTextView.OnLinkClickListener() {
            @Override
            public void onLinkClickListener(LinkType type, String content, String selfContent) {
                Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
                intent.putExtra("url", content);
                intent.putExtra("title", "");
                intent.putExtra("state", 0);
                startActivity(intent);
            }
        });
        datetime.setText(post.getString("createtime"));

        post_commentcount();
    }

    /**
     * Draws a like counter and icon from an object's likes and FlowerLike fields. A count of 0 or
     * less hides the number. A positive FlowerLike shows the filled icon and paints both icon and
     * number with color_tab_on; otherwise the plain icon and color_txt_deep are used.
     */
    private void set_voter(TextView voter_count, IconView voter_icon, JSONObject article) {
        int rc = article.getInteger("likes");

        if (rc > 0) {
            voter_count.setText(String.valueOf(rc));
            voter_count.setVisibility(View.VISIBLE);
        } else {
            voter_count.setVisibility(View.GONE);
        }
        int rn = article.getInteger("FlowerLike");

        if (rn > 0) {
            voter_icon.setText(R.string.voteron);
            int primayColor = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);

            voter_icon.setTextColor(primayColor);
            voter_count.setTextColor(primayColor);
        } else {
            voter_icon.setText(R.string.voter);
            int normalColor = QMUIResHelper.getAttrColor(getContext(), R.attr.color_txt_deep);
            voter_icon.setTextColor(normalColor);
            voter_count.setTextColor(normalColor);
        }
    }

    /**
     * Rewrites the title from post's reply_count; for example, 12 gives 全部回复（12）.
     */
    private void post_commentcount() {
        int comment_count = post.getInteger("reply_count");
        String title = "全部回复（" + String.valueOf(comment_count) + "）";
        textTitle.setText(title);
    }

    /**
     * Fetches the next page of replies and merges it into the list. The endpoint is fixed and
     * independent of api. id carries post_id, pid the parent comment's id, and page is offset + 1,
     * so the first call asks for page 1.
     */
    private void load_data() {
        // Returns without a request while another call is running or the last page has been seen.
        if (ajaxing == 1 || nopost == 1) return;
        userinfo = AppUtils.get_user_info();
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);   //设置了超时时间2000毫秒
        // ajaxstart sets ajaxing and, for the first page, shows the progress dialog.
        ajaxstart();


        OkGo.<JSONObject>get("https://api.example/api/" + "toutiao/comment_reply_list")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("id", post_id)
                .params("pid",post.getInteger("id"))
                .params("type",type)
                .params("page", offset + 1)
                .params("orderby", orderby)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject ret = response.body();
                        // The body is read without checking its code; a missing data object or
                        // array leaves an empty page.
                        JSONObject data = new JSONObject();
                        JSONArray comments = new JSONArray();

                        if (ret.containsKey("data")) {
                            data = ret.getJSONObject("data");
                            if (data.containsKey("data")) {
                                comments = data.getJSONArray("data");
                            }
                        }

                        // per_page from the server replaces pagesize before the size check.
                        if (data.get("per_page") != null) {
                            pagesize = data.getIntValue("per_page");
                        }
                        // A page shorter than pagesize ends paging. With pagesize 20, a page of 7
                        // sets nopost, and so does an empty page.
                        if (comments.size() < pagesize) {
                            nopost = 1;
                        }
                        // Later pages are appended. The first page is prepended, or the list is
                        // hidden when it is empty.
                        if (offset > 0) {
                            mAdapter.append(comments);
                        } else {
                            if (comments.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(comments);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        }
                        // ajaxstop runs after the adapter change and advances offset, so the next
                        // load asks for the following page.
                        ajaxstop();
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A failed request leaves offset unchanged.
                        errorstop();
                    }
                });
    }

    /**
     * Creates and shows a new loading dialog on each call, replacing the reference to any earlier
     * one.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Dismisses the dialog last shown, so showProgress must have run first.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * Shows the progress dialog only for the first page outside a pull-to-refresh; later pages
     * rely on the load-more footer.
     */
    private void ajaxstart() {
        ajaxing = 1;
        if (offset == 0 && refresh == 0) {
            showProgress();
        }

    }

    /**
     * Clears ajaxing after a failed list request. On the first page the list is hidden and
     * no-more-data is set, then either the refresh finishes after 500 ms or the dialog closes. On
     * later pages the footer ends with no more data. nopost is not set here.
     */
    private void errorstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            } else {
                hideProgress();
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Clears ajaxing when there is no data. On the first page it closes the progress dialog and
     * shows a message dialog whose OK button also pops this fragment; on later pages the footer
     * ends with no more data.
     */
    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            hideProgress();
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该文章不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Clears ajaxing and settles the indicators after a successful page, then advances offset. On
     * the first page the dialog closes unless this was a refresh, and no-more-data is set if
     * nopost is 1. On later pages the footer finishes with no more data, or finishes normally
     * after 500 ms.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset == 0) {
            if (refresh == 0) {
                hideProgress();
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        offset++;
    }
}
