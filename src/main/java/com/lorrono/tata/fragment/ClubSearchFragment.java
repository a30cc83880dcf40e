/*
 * Runs a search screen: a search box in the top bar, and a paged list of results in a RecyclerView
 * inside a refresh layout. A search from the button or the keyboard resets the paging state and
 * calls load_data, which fetches one page over HTTP. Each reply is matched against request_seq, so
 * replies from requests that were replaced are dropped. A first page is prepended and later pages
 * are appended, then ajaxstop, nodatastop or errorstop clears the busy flag and closes the dialog
 * or footer. The int flags ajaxing, offset, nopost and refresh are shared by these steps, and
 * setRefreshHeader must run before any load because it creates the adapter.
 */
package com.lorrono.tata.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.ClubListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClubSearchFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.post_list)
    LinearLayout post_list;
    @BindView(R.id.post_search)
    LinearLayout post_search;
    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.nodata)
    ImageView nodata;
    private QMUITipDialog tipDialog;
    private JSONArray newsterm;
    private JSONObject userinfo;
    private OkHttpClient.Builder builder;
    private ClubListAdapter mAdapter;
    private int index, TAB_COUNT = 10;
    /**
     * Ints used as flags. ajaxing is 1 while a request is in flight; offset counts pages already
     * loaded; nopost is 1 once a short or empty page ended the list; refresh 0 means progress goes
     * through the dialog, 1 through the refresh layout. Each search sets refresh to 0.
     */
    private int is_search, ajaxing = 0, pagesize = 20, offset = 0, nopost = 0, refresh = 1;
    private String keyword = "";
    private String key, type = "-99";
    private int mCurrentItemCount = 10;
    /**
     * Increased once per request; callbacks compare it with the value they captured to drop
     * replies from replaced requests.
     */
    private int request_seq = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again in load_data before each request, so the header always carries the current
        // token.
        userinfo = AppUtils.get_user_info();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.clubsearch_fragment, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the content below the status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the list
        // layout keeps its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initTopBar();
        // Must run here: it creates and attaches the adapter and keeps load-more off until a
        // search enables it.
        setRefreshHeader();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        @SuppressLint("InflateParams")
        View barLayout = View.inflate(getContext(), R.layout.simple_search_layout, null);
        final QMUILinearLayout layout = barLayout.findViewById(R.id.layout_for_test);
        final EditText et_search = barLayout.findViewById(R.id.et_search);
        et_search.setHint("搜索编号...");
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        int anInt = QMUIDisplayHelper.dp2px(getContext(), 120);
        // The search box gets the screen width minus 120dp, leaving room for the bar buttons; for
        // example a 1080px screen at density 3 gives 1080 - 360 = 720px.
        params.width = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) - anInt);
        layout.setRadius(20);
        mTopBar.setCenterView(barLayout);

        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        int generateViewId = QMUIViewHelper.generateViewId();
        // An empty box only shows a toast. Otherwise paging is reset (offset 0, nopost 0,
        // no-more-data cleared) and refresh is set to 0 so the dialog is used. Because offset is
        // 0, this request also takes over any pending one.
        mTopBar.addRightTextButton("搜索", generateViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = et_search.getText().toString();
                if (key.isEmpty()) {
                    toast_msg("请输入搜索编号");
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    keyword = key;
                    is_search = 1;
                    offset = 0;
                    nopost = 0;
                    refresh = 0;
                    refreshLayout.setNoMoreData(false);
                    load_data();
                }
            }
        });

        // The button is found again by its generated id so its text colour can be set.
        Button rightBtn = mTopBar.findViewById(generateViewId);
        rightBtn.setTextColor(getResources().getColor(R.color.colorff));

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH. It gets the same reset as the search button
                // and returns true to consume the action. Other actions return false, so their
                // default handling still runs.
                if (actionId == 3) {
                    String key = et_search.getText().toString();
                    if (key.isEmpty()) {
                        toast_msg("请输入搜索关键词");
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        keyword = key;
                        offset = 0;
                        nopost = 0;
                        is_search = 1;
                        refresh = 0;
                        refreshLayout.setNoMoreData(false);
                        load_data();
                    }
                    return true;
                }
                return false;
            }
        });
        // The results panel post_search is shown on focus. On focus loss it is hidden if the box
        // is empty or no search has run; is_search stays 1 after the first search.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String key = et_search.getText().toString();
                // 此处为得到焦点时的处理内容
                if (hasFocus) {
                    post_search.setVisibility(View.VISIBLE);
                } else {
                    // 此处为失去焦点时的处理内容
                    if (key.isEmpty()) {
                        post_search.setVisibility(View.GONE);
                    } else {
                        if (is_search != 1) {
                            post_search.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        mTopBar.addLeftImageButton(R.mipmap.back, R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });

        et_search.setFocusable(true);
        et_search.requestFocus();
    }

    private void initTabs() {
        // 初始化 tabSegment
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 18);
        builder.setTextSize(textSize, textSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);

        JSONArray tabs = AppUtils.get_prefs_array("TribeClass");
        newsterm = JSON.parseArray("[{'id':'-1','type':'-1','name':'我的部落'}]");
        newsterm.fluentAddAll(tabs);

        for (int i = 0; i < newsterm.size(); i++) {
            QMUITab tab_t = builder
                    .setText(newsterm.getJSONObject(i).getString("name"))
                    .build(getContext());
            mTabSegment.addTab(tab_t);
        }
        TAB_COUNT = newsterm.size();
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        int space = QMUIDisplayHelper.dp2px(getContext(), 23);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);

        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                type = newsterm.getJSONObject(i).getString("type");
            }

            @Override
            public void onTabUnselected(int i) {
                // do nothing
            }

            @Override
            public void onTabReselected(int i) {
                // do nothing
            }

            @Override
            public void onDoubleTap(int i) {
                // do nothing
            }
        });
    }


    private void initPagers() {
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("type", newsterm.getJSONObject(position).getString("type"));
                bundle.putInt("index", position);
                ClubListFragment articleFragment = new ClubListFragment();
                articleFragment.setArguments(bundle);
                return articleFragment;
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mContentViewPager.setCurrentItem(index, false);
    }
    private void load_data() {
        // Drops the call while a load-more request is pending or after the last page. A first
        // page (offset 0) takes over a pending request, whose reply is then ignored.
        if (nopost == 1 || (ajaxing == 1 && offset > 0)) {
            return;
        }
        // A first page is replacing a pending request. That request's callbacks will return early,
        // so its dialog and load-more footer are closed here instead.
        if (ajaxing == 1) {
            if (tipDialog != null && tipDialog.isShowing()) {
                hideProgress();
            }
            refreshLayout.finishLoadMore(500);
        }
        // Every later call increases request_seq, so the callbacks of this request then see a
        // mismatch and do nothing.
        final int seq = ++request_seq;
        userinfo = AppUtils.get_user_info();

        // A new client is built for each request with 2-second connect, read and write timeouts; a
        // timeout ends in onError.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // ajaxing is set before the request is sent, so a call arriving meanwhile meets the guard
        // above.
        ajaxstart();
        // page is offset + 1 because offset counts loaded pages. A new search asks for page 1;
        // after two pages ajaxstop has made offset 2, so the next call asks for page 3. The type
        // sent is always "-99", whatever the type field holds.
        OkGo.<JSONObject>get("https://app.example/api/tribe/Tribe_list")
                .tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("page", (offset + 1))
                .params("type", "-99")
                .params("keyword", keyword)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Reply to a replaced request: no flags or views are touched.
                        if (seq != request_seq) {
                            return;
                        }
                        console_debug(response.body());
                        JSONObject json = response.body();
                        JSONObject data = new JSONObject();
                        JSONArray rows = new JSONArray();

                        // If either "data" level is missing, rows stays empty and the reply is
                        // handled as no data.
                        if (json.containsKey("data")) {
                            data = json.getJSONObject("data");
                            if (data.containsKey("data")) {
                                rows = data.getJSONArray("data");
                            }
                        }
                        // per_page is read from every reply, and a page shorter than it ends the
                        // list. For example, with per_page 20, a page of 13 rows sets nopost to 1
                        // and load-more stops.
                        if (rows.size() > 0) {
                            System.out.println(rows.size());
                            pagesize = data.getInteger("per_page");
                            if (rows.size() < pagesize) {
                                nopost = 1;
                            }

                            // offset still holds the count from before this page, so 0 means this
                            // is a first page.
                            if (offset > 0) {
                                onLoadMore(rows);
                            } else {
                                if (rows.size() > 0) {
                                    onRefreshData(rows);
                                }
                            }
                            ajaxstop();
                        } else {
                            // No rows, or a reply without the nested "data" array, is handled as
                            // an empty result.
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        if (seq != request_seq) {
                            return;
                        }
                        // Network errors and timeouts land here; offset is not advanced.
                        errorstop();
                    }
                });
    }

    private void setRefreshHeader() {
        // Pull-to-refresh is always off. Load-more stays off until a search turns it on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // load_data checks nopost itself too; this check only skips the call.
                if (nopost == 0) {
                    load_data();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // The adapter starts with no data and is given the value type holds at this point.
        mAdapter = new ClubListAdapter(getContext(), null);
        mAdapter.setType(type);
        mAdapter.setOnItemClickListener(new ClubListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int viewType, JSONObject msg) {
                // Only clicks on the follow button open the detail screen; other item clicks are
                // ignored.
                if (itemView.getId() == R.id.btn_follow) {
                    toTagDetial(msg);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void toTagDetial(JSONObject data) {
        // A non-empty token counts as logged in; without one the login screen opens instead.
        Boolean isLogin = !AppUtils.get_user_info().getString("Token").isEmpty();
        if (isLogin) {
            Bundle bundle = new Bundle();
            // The detail screen gets the item id and the whole item as a JSON string.
            bundle.putInt("post_id", data.getInteger("id"));
            bundle.putString("post", data.toString());
            ClubDetialFragment postListDetialFragment = new ClubDetialFragment();
            postListDetialFragment.setArguments(bundle);
            startFragment(postListDetialFragment);
        } else {
            startFragment(new LoginFragment());
        }
    }


    private void showProgress() {
        // A new dialog is created each time; hideProgress dismisses whichever was created last.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        ajaxing = 1;
        // The dialog appears only for the first page of a search. Later pages use the footer of
        // the refresh layout.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    /**
     * On a failed first page the list is hidden and load-more is marked finished. A failed later
     * page ends the footer with no more data. offset and nopost keep their values.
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
     * An empty first page shows the nodata image and sets nopost. An empty later page only ends
     * the footer with no more data, and offset is not advanced.
     */
    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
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
     * Called only after a page with rows. The branches read offset before it is increased, so they
     * act on the page that was just loaded.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // When a later page was short, the footer closes for good; otherwise it stays ready
            // for the next page.
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // Increased last, so the next load_data asks for the following page.
        offset++;
    }

    /**
     * The first page goes through prepend and the list jumps to the top to show it.
     */
    private void onRefreshData(JSONArray data) {
        mAdapter.prepend(data);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Later pages are added after the rows already shown.
     */
    private void onLoadMore(JSONArray data) {
        mAdapter.append(data);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }
}
