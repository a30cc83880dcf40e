/*
 * Shows a paged list of users with pull-to-refresh and load-more, fetched from a remote endpoint
 * and filtered by an optional keyword taken from the fragment arguments. The refresh listener
 * resets the paging state and the load-more listener continues it, and both call load_data.
 * load_data sends one request at a time, guarded by ajaxing, and stops once nopost marks the last
 * page. A first page is prepended to the adapter and later pages are appended. Then ajaxstop,
 * nodatastop or errorstop clears the busy flag and finishes the refresh or load-more animation. A
 * follow_update event on the event bus triggers a full reload, and tapping a row opens that user's
 * center page.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.UsersListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListFragment extends BaseFragment {

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.nodata)
    ImageView nodata;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private UsersListAdapter mAdapter;
    private JSONObject userinfo;
    /**
     * Holds 1 while a request is in flight, and load_data ignores new calls until one of the stop
     * methods resets it to 0.
     */
    private int ajaxing = 0;
    /**
     * Overwritten from per_page on each non-empty response, and a page with fewer rows than this
     * is treated as the last one.
     */
    private int pagesize = 20;
    /**
     * Counts the pages already loaded, and the request asks for page offset + 1, so 0 means the
     * next response is the first page.
     */
    private int offset = 0;
    /**
     * Set to 1 when no further page is expected, and it blocks load_data until the refresh
     * listener clears it.
     */
    private int nopost = 0;
    /**
     * When 1, a first-page load finishes the refresh header, and when 0, it shows and hides a tip
     * dialog instead.
     */
    private int refresh = 1;
    private int user_id = 0;
    private String keyword = "";
    private OkHttpClient.Builder builder;
    private QMUITipDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach this fragment only while
        // it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        // Only follow_update causes a reload, and autoRefresh goes through the refresh listener,
        // which resets paging and fetches page 1 again.
        if (message.getString("event_type").equals("follow_update")) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(RESULT_OK, intent);
        Bundle bundle = getArguments();
        System.out.println(bundle);
        // Arguments are optional, and without them keyword stays empty and user_id stays 0.
        if (bundle != null) {
            if (bundle.containsKey("key")) {
                keyword = bundle.getString("key");
            }
            if (bundle.containsKey("user_id")) {
                user_id = bundle.getInt("user_id");
            }
        }
        // The listeners and adapter must be installed before autoRefresh, so the triggered refresh
        // reaches load_data and has an adapter to fill.
        setRefreshHeader();
        refreshLayout.autoRefresh();
        return root;
    }

    private void load_data() {
        // Skips the call while a request is running or after the last page, so overlapping scroll
        // events cannot request the same page twice.
        if (ajaxing != 1 && nopost != 1) {
            userinfo = AppUtils.get_user_info();
            // Each request gets a fresh client with 2-second read, write and connect timeouts.
            builder = new OkHttpClient.Builder();
            builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
            // Sets the busy flag before sending, so a second trigger during the request is
            // ignored.
            ajaxstart();
            OkGo.<JSONObject>get("https://app.example/api/users/UserList")
                    .tag(this)
                    .headers("token", userinfo.getString("Token"))
                    .client(builder.build())
                    .params("page", offset + 1)
                    .params("keyword", keyword)
                    .params("type", "users")
                    .execute(new JsonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(Response<JSONObject> response) {
                            console_debug(response.body());
                            JSONObject body = response.body();
                            // These defaults mean that a body without data, or without data.data,
                            // ends in the empty branch and calls nodatastop.
                            JSONArray postlist = new JSONArray();
                            JSONObject data = new JSONObject();
                            if (body.containsKey("data")) {
                                data = body.getJSONObject("data");
                                if (data.containsKey("data")) {
                                    postlist = data.getJSONArray("data");
                                }
                            }
                            if (postlist.size() > 0) {
                                System.out.println(postlist.size());
                                // For example, with per_page 20 and 12 rows returned, nopost
                                // becomes 1 and further load-more calls do nothing.
                                pagesize = data.getInteger("per_page");
                                if (postlist.size() < pagesize) {
                                    nopost = 1;
                                }
                                // A positive offset means the list is being extended, so rows are
                                // appended; otherwise this is the first page.
                                if (offset > 0) {
                                    onLoadMore(postlist);
                                } else if (postlist.size() > 0) {
                                    onRefreshData(postlist);
                                }
                                ajaxstop();
                            } else {
                                // An empty result ends the load without changing offset.
                                nodatastop();
                            }
                        }

                        @Override
                        public void onError(Response<JSONObject> response) {
                            errorstop();
                        }
                    });
        }
    }

    private void setRefreshHeader() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resets the paging state so the next load_data asks for page 1 and is not blocked
                // by an earlier last page.
                offset = 0;
                nopost = 0;
                refresh = 1;
                // Re-enables load-more, which an earlier last page or empty result had switched
                // off.
                layout.setNoMoreData(false);
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                if (nopost == 0) {
                    load_data();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows fill the list width (-1, MATCH_PARENT) and wrap their content height (-2,
                // WRAP_CONTENT).
                return new RecyclerView.LayoutParams(-1, -2);
            }
        });
        mAdapter = new UsersListAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new UsersListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, JSONObject data) {
                toTagDetial(data);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void toTagDetial(JSONObject data) {
        Bundle bundle = new Bundle();
        // Opens the tapped user's center page, passing that row's uid and username as arguments.
        bundle.putInt("user_id", data.getInteger("uid"));
        bundle.putString("user_name", data.getString("username"));
        UserCenterFragment categoryFragment = new UserCenterFragment();
        categoryFragment.setArguments(bundle);
        startFragment(categoryFragment);
    }

    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        ajaxing = 1;
        // Shows the dialog only for a first-page load that did not come from the refresh header.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    private void errorstop() {
        ajaxing = 0;
        // A failed first page hides the list, shows the nodata image and disables load-more. A
        // failed later page ends load-more with no more data.
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            // Marks an empty first page as final, so load-more sends no request until the next
            // refresh.
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop() {
        ajaxing = 0;
        // On a first-page success, the list is shown and the matching indicator is closed, the
        // dialog or the refresh header.
        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            // If the first page was already short, load-more is disabled straight away.
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else if (nopost == 1) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore(500);
        }
        // Advanced after every non-empty page, so the next request asks for the following page.
        offset++;
    }

    private void onRefreshData(JSONArray postlist) {
        // First-page rows are added at the top and the list is scrolled there so they are visible.
        mAdapter.prepend(postlist);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray postlist) {
        mAdapter.append(postlist);
    }
}
