/*
 * Shows a paged, pull-to-refresh list of comments on one post, and lets the user like a comment,
 * reply inline through a full-screen popup, open a reply thread, or open a comment's link in a web
 * view. onCreate reads the post, its id and the sort order from the arguments; onCreateView binds
 * views, wires the refresh layout and adapter, then calls autoRefresh, whose listener makes the
 * first load_data call. Paging state lives in shared int flags: ajaxing blocks overlapping
 * requests, offset counts loaded pages, nopost marks the end of the list, and refresh chooses
 * between the pull-down spinner and a tip dialog. ajaxstart, ajaxstop, errorstop and nodatastop
 * set and clear these flags around each list request.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorrono.tata.ByWebViewActivity;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsListFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    /**
     * Set to 1 while a list, like or reply request is in flight. The loaders, dofaved and
     * add_topic all return early while it is 1, so a like cannot start while a page is loading.
     * The stop helpers and the request callbacks put it back to 0.
     */
    private int ajaxing = 0;
    /**
     * Expected rows per page. load_data replaces it with the server's per_page, and any page
     * shorter than it marks the end of the list.
     */
    private int pagesize = 20;
    /**
     * Number of pages loaded so far. At 0 the next response is treated as the first page; above 0
     * it is appended. ajaxstop increments it after each successful load.
     */
    private int offset = 0;
    /**
     * Set to 1 once a short page or an empty first page arrives. The loaders return at once while
     * it is 1; pull-down refresh and a search event reset it to 0.
     */
    private int nopost = 0;
    private int cat = 0;
    /**
     * 1 means the load came from pull-down, so finishing closes the refresh header; 0 means the
     * tip dialog is shown and hidden instead.
     */
    private int refresh = 1;
    private CommentItemSingleAdapter mAdapter;
    private int post_id = 0;
    /**
     * Sent unchanged as the orderby query parameter. The "orderby" argument can replace it.
     */
    private String orderby = "likes desc,id desc";
    private int is_collection = 0;
    private String keyword = "";
    private int author = 0;
    private OkHttpClient.Builder builder;
    /**
     * Holds the reply popup most recently built by addComment. Cancel, a blank-area tap and a
     * successful submit dismiss it.
     */
    private QMUIFullScreenPopup mNormalPopup;
    private JSONObject term;
    private QMUITipDialog tipDialog;
    /**
     * Parsed from the "post" argument. add_topic reads and increments its "comments" count, and
     * post_commentcount shows that count in the title.
     */
    private JSONObject post;
    /**
     * Cached user info. Each action reloads it before use so that a login made since the last call
     * is picked up.
     */
    private JSONObject userinfo;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.textTitle)
    TextView textTitle;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "post" arrives as a JSON string and is parsed here. post_id and orderby keep their
        // defaults when their keys are absent.
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle != null) {

            if(bundle.containsKey("post")) {
                post = JSON.parseObject(bundle.getString("post"));
                console_debug(post);
            }

            if(bundle.containsKey("post_id")) {
                post_id = bundle.getInt("post_id");
            }

            if( bundle.containsKey("orderby") ) {
                orderby = bundle.getString("orderby");
            }
        }

        //订阅广播
        EventBus.getDefault().register(this);

        userinfo =  AppUtils.get_user_info();
    }

    /**
     * Unregistering here pairs with the isRegistered check in onCreateView. A view recreated from
     * the back stack subscribes again without registering twice, which EventBus would reject.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解除广播订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only "search" events act here; other types, including the fave_update this fragment
     * broadcasts itself, fall through. A search stores the key, clears nopost and offset so the
     * next response replaces the list, and calls load_data. If a request is already running,
     * load_data returns and the search triggers no load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject ev = event.message;
        String event_type = ev.getString("event_type");
        if( event_type.equals("search")) {
            keyword = ev.getString("key");
            nopost = 0;
            offset = 0;
            load_data();
        }
    }

    @Override
    protected View onCreateView() {
        // Inflated with no parent; ButterKnife then fills the @BindView fields from this root.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.commentslist_fragment, null);
        ButterKnife.bind(this, root);
        // onCreate already registers. This check re-registers only after onDestroyView has
        // unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View body = root.findViewById(R.id.body);
        // 为内容留出状态栏高度
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        initTopBar();
        setRefreshHeader();
        // autoRefresh fires the OnRefreshListener set in setRefreshHeader, so setRefreshHeader
        // must run first. That listener resets paging and calls load_data.
        refreshLayout.autoRefresh();
        return root;
    }

    private void initTopBar() {

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back button pops this fragment off the stack.
                popBackStack();
            }
        });

        mTopBar.setTitle("全部评论");
    }

    /**
     * Alternative loader that posts cat, page, pagesize and author as a string body built by
     * AppUtils.post_data. Here page is the raw offset, starting at 0, unlike load_data. A status
     * of 1 means the data array is a page and is routed to onLoadMore or onRefreshData; any other
     * status goes to nodatastop.
     */
    private void load_data2() {
        if (ajaxing == 1) return;

        if (nopost == 1) {
            return;
        }

        JSONObject userinfo = AppUtils.get_user_info();
        // 配置构造参数data
        JSONObject reqdata = new JSONObject();
        reqdata.put("cat", cat);
        reqdata.put("page", offset);
        reqdata.put("pagesize", pagesize);
        reqdata.put("author", author);

        // 配置请求参数
        JSONObject data = AppUtils.create_post_data(getContext());
        data.put("token", userinfo.getString("Token"));
        data.put("data", reqdata);

        // Each request builds a fresh client with 2-second read, write and connect timeouts.
        // tag(this) lets OkGo identify the request by this fragment.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2 * 1000, TimeUnit.MILLISECONDS);

        System.out.println(data);
        console_debug(data);

        ajaxstart();

        PostRequest model = OkGo.<JSONObject>post("api/user.comments.php").tag(this).client(builder.build());
        model.upString(AppUtils.post_data(data)).execute(new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                console_debug(response.body());
                JSONObject req = response.body();
                int status = req.getIntValue("status");
                JSONArray posts;
                if (status == 1) {
                    posts = req.getJSONArray("data");
                    System.out.println(posts.size());
                    // For example, with pagesize 20 a page of 7 rows sets nopost, so later
                    // load-more calls return without a request.
                    if (posts.size() < pagesize) {
                        nopost = 1;
                    }
                    if (offset > 0) {
                        onLoadMore(posts);
                    } else {
                        // An empty first page leaves the adapter untouched.
                        if(posts.size()>0) {
                            onRefreshData(posts);
                        }
                    }
                    ajaxstop();
                } else {
                    nodatastop();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                errorstop();
            }

        });
    }

    /**
     * 加载数据
     */
    private void load_data() {
        // A request already in flight, or an end already reached, makes this a no-op. A refresh
        // clears nopost first, but a pull-down during a load is closed by the listener before it
        // gets here.
        if (ajaxing == 1) return;

        if (nopost == 1) {
            return;
        }

        userinfo = AppUtils.get_user_info();

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2 * 1000, TimeUnit.MILLISECONDS);

        ajaxstart();
        // page is offset+1, so the server sees 1-based pages. After the first success ajaxstop has
        // made offset 1, so load-more asks for page 2. id is post_id, type 3, and the token goes
        // in a header.
        OkGo.<JSONObject>get("https://jz.host.example/api/feeds/comment_list").tag(this).client(builder.build()).headers("token",userinfo.getString("Token")).params("id",post_id).params("type",3).params("orderby",orderby).params("page",offset+1).execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                console_debug(response.body());
                JSONObject req = response.body();
                JSONObject data = new JSONObject();
                JSONArray pageInfoNews = new JSONArray();
                // If either "data" level is missing, the empty object and array built above
                // remain, and the response is handled as an empty page. The rows sit in data.data.
                if(req.containsKey("data")) {
                    data = req.getJSONObject("data");

                    if (data.containsKey("data")) {
                        pageInfoNews = data.getJSONArray("data");
                    }
                }

                // Taking per_page from the server keeps the short-page test in step with its
                // paging. For example, per_page 10 with 10 rows keeps paging, and 9 rows ends it.
                // If the key is absent, the previous pagesize stays.
                if (data.getInteger("per_page") != null) {
                    pagesize = data.getInteger("per_page");
                }

                if (pageInfoNews.size() < pagesize) {
                    nopost = 1;
                }

                if (offset > 0) {
                    // A first page with rows hides the placeholder and prepends them. An empty
                    // first page hides the list and shows the placeholder image.
                    mAdapter.append(pageInfoNews);
                } else {
                    if(pageInfoNews.size()>0) {
                        nodata.setVisibility(View.GONE);
                        mAdapter.prepend(pageInfoNews);
                    }else{
                        mRecyclerView.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                }
                // ajaxstop must run after the rows are placed because it increments offset.
                // Calling it earlier would send a first page into the append branch.
                ajaxstop();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                // Network or parse failure. errorstop frees the guard and closes the header or
                // footer without touching offset, so a retry asks for the same page.
                errorstop();
            }
        });
    }

    /**
     * Registers the pull-down and load-more listeners, a full-width layout manager, and the
     * adapter with its click handling.
     */
    private void setRefreshHeader() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A request is already running and load_data would return anyway. The header is
                // closed after 500 ms so the spinner does not hang.
                if (ajaxing == 1) {
                    refreshLayout.finishRefresh(500);
                    return;
                }
                // offset 0 makes the next response the first page. setNoMoreData(false) re-enables
                // load-more that an earlier short page switched off.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // After the last page, load-more makes no request.
                if (nopost == 1) {
                    return;
                }
                load_data();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows created through default params fill the width and wrap their height.
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // Starts with no data; rows arrive through prepend, append, insert and addsubcomment.
        mAdapter = new CommentItemSingleAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new CommentItemSingleAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos, JSONObject item) {
                // One listener serves several child views of a row; the clicked view's id picks
                // the action.
                int id = view.getId();
                switch(id) {
                    case R.id.laud:
                        userinfo = AppUtils.get_user_info();
                        // An empty token means no login, so the user is sent to log in instead of
                        // liking.
                        if (userinfo.getString("Token").isEmpty()) {
                            toLogin();
                            return;
                        }
                        // opts carries all that dofaved needs: api picks the endpoint, type "4",
                        // the comment id, status 1 to like or 0 to unlike, and the row position.
                        JSONObject opts = new JSONObject();
                        int laud =  item.getInteger("FlowerLike");
                        int like = item.getInteger("likes");
                        opts.put("type", "4");
                        opts.put("api", "video/Fabulous");
                        opts.put("id", item.getInteger("id"));
                        int dogood = 0;
                        // FlowerLike at 0 or below means this comment is not yet liked, so the tap
                        // likes it; otherwise it unlikes. The adapter row changes once the
                        // request succeeds.
                        if ( laud <= 0) {
                            dogood = 1;
                        }
                        opts.put("status", dogood);
                        opts.put("pos", pos);
                        dofaved(opts);

                        break;
                    case R.id.reply:
                        //点击评论
                        Bundle _data = new Bundle();
                        _data.putString("post", item.toString());
                        _data.putInt("post_id", post_id);
                        _data.putInt("type", 3);
                        _data.putInt("comment_type", 4);
                        _data.putString("api", "feeds/comment");
                        CommentsReplyFragment fragment = new CommentsReplyFragment();
                        fragment.setArguments(_data);
                        startFragment(fragment);
                        break;
                    case R.id.comment_content_reply:
                        // Opens the inline reply box targeting the comment's pid and the name and
                        // uid from its users object.
                        JSONObject users = item.getJSONObject("users");
                        addComment(view, item.getIntValue("pid"), users.getString("username"), users.getIntValue("uid"));
                        break;
                    case R.id.comment_content:
                        // Opens the comment's "url" in ByWebViewActivity with an empty title and
                        // state 0.
                        String content = item.getString("url");
                        Intent intent = new Intent(getActivity(), ByWebViewActivity.class);
                        intent.putExtra("url", content);
                        intent.putExtra("title", "");
                        intent.putExtra("state", 0);
                        startActivity(intent);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds a reply box from comment_reply_box, wraps it in a FrameLayout, and shows it in a new
     * full-screen popup anchored at v. pid is the parent comment id sent with the reply, and uid
     * is the replied-to user.
     */
    private void addComment(View v, int pid, String reply_name, int uid) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setFitsSystemWindows(true);
        View contentView = View.inflate(getContext(), R.layout.comment_reply_box, null);
        QMUILinearLayout layout_s = contentView.findViewById(R.id.layout_search);
        EditText edtTag = contentView.findViewById(R.id.msg);
        TextView cancel = contentView.findViewById(R.id.btn_cancel);
        TextView submit = contentView.findViewById(R.id.btn_fabu);

        // With an empty name the hint is a generic prompt; otherwise it reads "@" plus the name.
        if (reply_name.isEmpty()) {
            edtTag.setHint("请输入评论内容");
        } else {
            edtTag.setHint("@" + reply_name);
        }

        layout_s.setRadius(20);

        layout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero-width MATCH_CONSTRAINT with left, right and bottom tied to 0, ConstraintLayout's
        // parent id, stretches the box across the width and pins it to the bottom of the popup.
        ConstraintLayout.LayoutParams p1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // dp2px of 0 is 0 px, so the box has no side or bottom margin.
        int margin = QMUIDisplayHelper.dp2px(getContext(), 0);
        p1.leftToLeft = 0;
        p1.rightToRight = 0;
        p1.bottomToBottom = 0;
        p1.leftMargin = margin;
        p1.rightMargin = margin;
        p1.bottomMargin = margin;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalPopup.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and non-empty text are checked before add_topic. pid and uid come from the
                // item clicked when the box opened.
                userinfo = AppUtils.get_user_info();
                if (userinfo.getString("Token").isEmpty()) {
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                String msg = edtTag.getText().toString();
                if (msg.isEmpty()) {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                add_topic(msg, pid, uid);
            }
        });


        // A new popup replaces mNormalPopup on each call; a tap on the blank area outside the box
        // dismisses it.
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup
                .addView(layout, p1)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                });
        mNormalPopup.onDismiss(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        mNormalPopup.show(v);
    }

    /**
     * Posts a reply and, on success, inserts it into the list, bumps the post's comment count,
     * closes the popup and records the text. pid 0 means a top-level comment.
     */
    private void add_topic(String msg, int pid, int reply_user) {
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        //为了防重复提交
        String lastreplytime = PreferenceUtils.getString("lastreplytime", "");
        if (!lastreplytime.isEmpty()) {
            long now = new Date(System.currentTimeMillis()).getTime();
            long before = Long.parseLong(lastreplytime);
            long cha = (now - before) / 3600;
        }

        String lastreplyct = PreferenceUtils.getString("lastreplyct", "");
        //不允许重复回复相同内容
        if (!lastreplyct.isEmpty() && lastreplyct.equals(msg)) {
            Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // The guard is checked only after the duplicate test. It is set before the dialog is
        // shown, and both callbacks clear it.
        if (ajaxing == 1) return;

        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2 * 1000, TimeUnit.MILLISECONDS);

        showProgress();

        // fid is the post id, content the text, pid the parent comment (0 for top level) and type
        // 3. All are sent as form parameters with the token header.
        OkGo.<JSONObject>post("https://jz.host.example/api/feeds/comment").tag(this).client(builder.build()).headers("token",userinfo.getString("Token")).params("fid", post_id ).params("reply_user", reply_user ).params("content", msg ).params("pid", pid ).params("type", 3 ).execute(new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(Response<JSONObject> response) {

                hideProgress();
                ajaxing = 0;

                console_debug(response.body());

                JSONObject req = response.body();

                int code = req.getIntValue("code");

                // code 200 means success; any other code only shows the server's msg and leaves
                // the popup open for editing.
                if (code == 200) {
                    // cs is the post's comment count before this reply, taken from the post
                    // argument.
                    int cs = post.getInteger("comments");
                    JSONArray data = req.getJSONObject("data").getJSONArray("data");

                    //提交成功
                    if (cs == 0) {
                        //第一条
                        nodata.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.prepend(data);
                    } else {
                        if (pid != 0) {
                            // A reply to a comment goes under its parent row, found by the tag
                            // "parent"+pid, with the row's position read from its pos tag.
                            // findViewWithTag searches only attached views, so a parent scrolled
                            // off screen gets no inserted reply.
                            LinearLayout any = mRecyclerView.findViewWithTag("parent" + pid);
                            if (any != null) {
                                int pos = (int)any.getTag(R.id.pos);
                                mAdapter.addsubcomment(data, pos);
                            }


                        } else {
                            // 直接插入第一条
                            mAdapter.insert(data.getJSONObject(0));
                        }
                    }

                    cs += 1;
                    post.put("comments", cs);
                    //后者是增量，前者是总计
                    post.put("comment_count", 1);
                    // With cs now one higher, for example 5, the title becomes "全部评论（6）".
                    post_commentcount();

                    Toast.makeText(getContext(), req.getString("msg"), Toast.LENGTH_SHORT).show();

                    // The popup closes only on success, so a failed reply keeps the typed text.
                    mNormalPopup.dismiss();

                    // Saving the time and text here drives the duplicate check in the next
                    // add_topic call.
                    PreferenceUtils.setString("lastreplytime", new Date(System.currentTimeMillis()).getTime() + "");
                    PreferenceUtils.setString("lastreplyct", msg);

                } else {
                    Toast.makeText(getContext(), req.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                // Frees the guard and hides the dialog; the popup stays open.
                super.onError(response);
                hideProgress();
                ajaxing = 0;
            }
        });

    }

    private void post_commentcount() {
        // Reads the updated "comments" count; for example, 12 gives "全部评论（12）".
        String str =  "全部评论（" + String.valueOf(post.getInteger("comments").intValue()) + "）";
        textTitle.setText(str);
    }

    /**
     * 点赞、关注
     */
    private void dofaved(JSONObject param) {
        if (ajaxing == 1) return;

        String type = param.getString("type");
        ajaxing = 1;
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        console_debug(param);
        Log.e("getItemViewType", "mod:"+"https://jz.host.example/api/" + param.getString("api"));
        // The token comes from the userinfo field, which the like click reloads just before
        // calling here.
        OkGo.<JSONObject>get("https://jz.host.example/api/" + param.getString("api")).tag(this).client(builder.build()).headers("token",userinfo.getString("Token")).params("fid", param.getInteger("id") ).params("id", param.getInteger("id")).params("type", type).execute(new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                console_debug(response.body());
                JSONObject req = response.body();
                int code = req.getIntValue("code");

                if (code == 200) {
                    if (param.getString("api").equals("users/follow")) {
                        JSONObject intent = new JSONObject();
                        intent.put("event_type", "follow_update");
                        EventBus.getDefault().post(new MessageEvent(intent));
                    }

                    if (param.getString("api").equals("video/Fabulous")) {
                        if (param.containsKey("pos")) {
                            // pos is present only when the call comes from a list row;
                            // voter_change receives the requested status and that row's position.
                            mAdapter.voter_change(param.getIntValue("status"), param.getIntValue("pos"));
                        }
                        JSONObject intent = new JSONObject();
                        intent.put("event_type", "fave_update");
                        intent.put("id", param.getInteger("id"));
                        intent.put("status", param.getInteger("status"));
                        // Other screens subscribed to MessageEvent can update the same comment's
                        // like state from this id and status.
                        EventBus.getDefault().post(new MessageEvent(intent));
                    }

                    if (param.getString("api").equals("video/sticktotop")) {
                        PreferenceUtils.setString("lasttoptime", "" + new Date(System.currentTimeMillis()).getTime());
                    }

                    if (param.getString("api").equals("video/Collection")) {
                        JSONObject intent = new JSONObject();
                        intent.put("event_type", "collection_update");
                        intent.put("id", param.getInteger("id"));
                        intent.put("status", param.getInteger("status"));
                        EventBus.getDefault().post(new MessageEvent(intent));
                    }

                } else {
                    // On any other code the server's msg is shown and the row stays unchanged.
                    Toast.makeText(getContext(), req.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // Only the guard is released; no row or broadcast changes.
                ajaxing = 0;
            }
        });
    }

    // 显示加载框
    private void showProgress() {
        // Each call builds a new dialog and stores it in tipDialog. hideProgress dismisses
        // whichever dialog was stored last, so calls must come in pairs.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    // 隐藏加载框
    private void hideProgress() {
        tipDialog.dismiss();
    }

    /**
     * ajax开始时
     */
    private void ajaxstart() {
        // Sets the guard. The tip dialog appears only for a first page not started by pull-down;
        // pull-down and load-more already show their own indicators.
        ajaxing = 1;
        if (offset == 0) {
            if (refresh == 0) {
                showProgress();
            }
        }
    }

    /**
     * 加载失败时
     */
    private void errorstop(){
        // On a first page it hides the list, shows the placeholder and switches off load-more. On
        // a later page it closes the footer as ended. offset does not change.
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            //下拉不要 加载更多
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 无数据时
     */
    private void nodatastop(){
        // Same as errorstop, but a failed first page also sets nopost, so loaders stay idle until
        // a refresh or search clears it.
        ajaxing = 0;
        if (offset == 0) {
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            //下拉不要 加载更多
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * ajax结束时
     */
    private void ajaxstop(){
        // On a first page it shows the list, closes the spinner or dialog, and switches off
        // load-more if the end is already reached. On a later page it closes the footer, marked as
        // ended when nopost is 1.
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (refresh == 0) {
                //刷新的时候不是加载框
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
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
        // Counts the page just loaded: the first success makes offset 1, so the next load-more
        // requests page 2. Failures skip this step.
        offset++;
    }

    /**
     * 刷新数据
     */
    private void onRefreshData(JSONArray data) {
        // Used by load_data2 for a non-empty first page. Prepending and then scrolling to position
        // 0 shows the newest rows first.
        mAdapter.prepend(data);

        mRecyclerView.scrollToPosition(0);
    }

    /**
     * 加载更多
     */
    private void onLoadMore(JSONArray data) {
        // Used by load_data2 for later pages: adds the rows to the end of the adapter.
        mAdapter.append(data);
    }

}
