/*
 * Shows the club screen: a top bar with two ways into search, a scrollable tab row over a view
 * pager of ClubListFragment pages, a paged list filled by a tribe-list request, and a mask that
 * covers the content until a membership check passes. onCreateView binds the views, then sets up
 * the top bar, tabs, pager and list in that order, because the pager reads the tab array and the
 * count that the tab step fills in. The result of each membership check is kept in is_validity,
 * which drives the mask and the watch button. The paging flags are shared by load_data and the
 * three methods that end a request.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.lzy.okgo.request.GetRequest;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.adapter.ClubListAdapter;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.http.callback.json.JsonCallback;
import com.lorrono.tata.common.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubFragment extends BaseFragment {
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
    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;
    @BindView(R.id.mask)
    LinearLayout mask;

    @BindView(R.id.btn_watch)
    QMUIRoundButton btn_watch;

    /**
     * Cached user record; load_data reloads it before each request so a newly stored token is
     * sent.
     */
    private JSONObject userinfo;

    private QMUITipDialog tipDialog;
    /**
     * Starts at 10 but is overwritten in initTabs with the real tab count, which the pager's
     * getCount returns.
     */
    private int TAB_COUNT = 10;

    /**
     * Paging state as 0/1 flags: ajaxing blocks a second request while one is in flight, nopost is
     * set once a short or empty page arrives, and refresh = 1 means a first-page result is closed
     * through the refresh layout rather than the progress dialog.
     */
    private int ajaxing = 0;
    private int pagesize = 20;
    /**
     * Number of pages loaded so far; the next request asks for page offset + 1, and ajaxstop
     * increments it after each successful page.
     */
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;
    private int is_search = 0;
    private String keyword = "";
    /**
     * Tab category, updated whenever a tab is selected; the list adapter is given the value held
     * when setRefreshHeader runs.
     */
    private String type = "-99";
    /**
     * 1 while the membership expiry returned by checkVip is still in the future, otherwise 0.
     */
    private int is_validity = 0;

    private ClubListAdapter mAdapter;
    private OkHttpClient.Builder builder;

    private String key;
    /**
     * Never assigned here, so it keeps its default of 0 and the pager opens on the first tab.
     */
    private int index;

    /**
     * Set to TAB_COUNT at field initialisation (10) and again in initPagers once the real count is
     * known.
     */
    private int mCurrentItemCount = TAB_COUNT;

    private JSONArray newsterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userinfo = AppUtils.get_user_info();

        // Registration pairs with the unregister in onDestroy; leaving either out would keep
        // events arriving after the fragment is gone or drop them.
        EventBus.getDefault().register(this);

        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because checkVip ends up changing the mask's visibility; payment
     * success, resume and user-info updates all repeat the membership check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        final String event_type = event.message.getString("event_type");

        if (event_type.equals("pay_successEvent")) {
            checkVip();
        }

        if (event_type.equals("onResume")) {
            checkVip();
        }

        if (event_type.equals("userinfo_update")) {
            checkVip();
        }

    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.club_fragment, null);

        // Must come before the init calls, which all use the bound fields.
        ButterKnife.bind(this, root);

        root.findViewById(R.id.body);

        initTopBar();
        initTabs();
        initPagers();
        setRefreshHeader();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches an observer to the lazy view lifecycle owner rather than the fragment, so it
        // follows the lazily created view.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {


        layout_search.setRadius(20);


        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));


        // The search box and the top-bar text button both open the same search page.
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClubSearchFragment fragment2 = new ClubSearchFragment();
                startFragment(fragment2);

            }
        });


        int id = QMUIViewHelper.generateViewId();
        mTopBar.addRightTextButton("搜索", id)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        ClubSearchFragment fragment2 = new ClubSearchFragment();
                        startFragment(fragment2);

                    }
                });


        // The button is looked up again by the generated id so its text colour can be changed
        // after it is added.
        Button button = (Button) mTopBar.findViewById(id);
        button.setTextColor(this.getResources().getColor(R.color.colorff));

        // With no token the user is sent to login; with a token but no valid membership they go to
        // payment; a valid member gets no action.
        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                JSONObject userinfo = AppUtils.get_user_info();
                String user_token = userinfo.getString("Token");

                if (userinfo.getString("Token").isEmpty() || user_token.equals("")) {

                    LoginFragment fragment = new LoginFragment();
                    startFragment(fragment);

                } else {

                    if (is_validity == 0) {

                        PayFragment fragment = new PayFragment();
                        startFragment(fragment);


                    }

                }

            }
        });

        // First membership check, run once the mask and watch button are set up so vipmask has
        // something to update.
        checkVip();

    }

    private void initTabs() {
        /* 初始化顶部tabBuilder */

        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 18);
        tabBuilder.setTextSize(textSize, textSize);
        tabBuilder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);


        // A fixed first entry with type -1 is placed ahead of the stored classes, so the tab list
        // is never empty even when no classes are stored.
        JSONArray local_Tabs = AppUtils.get_prefs_array("TribeClass");

        newsterm = JSON.parseArray("[{'id':'-1','type':'-1','name':'我的部落'}]");
        newsterm.fluentAddAll(local_Tabs);


        for (int i = 0; i < newsterm.size(); i++) {
            mTabSegment.addTab(tabBuilder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }


        // Must be set before initPagers, whose adapter reports this value as its page count.
        TAB_COUNT = newsterm.size();


        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        int itemSpaceInScrollMode = QMUIDisplayHelper.dp2px(getContext(), 23);
        mTabSegment.setItemSpaceInScrollMode(itemSpaceInScrollMode);
        mTabSegment.setPadding(itemSpaceInScrollMode, 0, itemSpaceInScrollMode, 0);

        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

                // Tab indexes match positions in newsterm because both the tabs and the pages are
                // built from it in the same order.
                type = newsterm.getJSONObject(index).getString("type");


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
    }

    private void initPagers() {
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {


                Bundle bundle = new Bundle();
                // Each page gets the type of its tab and its position; for position 0 that is the
                // fixed entry, whose type is -1.
                bundle.putString("type", newsterm.getJSONObject(position).getString("type"));

                bundle.putInt("index", position);
                ClubListFragment fragment = new ClubListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // Passing false keeps the tabs already added in initTabs instead of rebuilding them from
        // the adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);

        mContentViewPager.setCurrentItem(index, false);

    }

    private void vipmask() {

        if (is_validity == 1) {

            mask.setVisibility(View.GONE);
        } else {
            mask.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Builds a client with 2-second read, write and connect timeouts, then sends the stored token
     * to the validity endpoint. A 200 code with an expiry in the future sets is_validity to 1; any
     * other code or a past expiry sets 0; on error the value stays as it was and the mask is left
     * unchanged.
     */
    private void checkVip() {

        JSONObject userinfo = AppUtils.get_user_info();

        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        GetRequest request = OkGo.get("https://api.example/api/feeds/validity");


        request.tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        console_debug(response.body());

                        JSONObject responseJson = response.body();

                        if (responseJson.getIntValue("code") == 200) {

                            JSONObject data = responseJson.getJSONObject("data");

                            Date currentTime = new Date();

                            // the server returns seconds
                            long validity = Long.parseLong(data.getString("validity")) * 1000;

                            // The formatted date is only written to the log.
                            String validitydate = new SimpleDateFormat("yyyy年MM月dd日",
                                    Locale.getDefault()).format(validity);

                            Logger.d("http success:validity" + data.getString("validity"));
                            Logger.d("http success:validity" + validitydate);

                            // Compares epoch milliseconds on both sides; equality counts as valid.
                            if (currentTime.getTime() > validity) {
                                is_validity = 0;
                            } else {
                                is_validity = 1;
                            }


                        } else {

                            is_validity = 0;

                        }

                        vipmask();

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                    }
                });

    }

    /**
     * Loads one page of tribes: returns at once while a request is running or after the last page
     * was seen, otherwise sets ajaxing and sends page offset + 1. A non-empty reply goes through
     * onRefreshData or onLoadMore and then ajaxstop; an empty or missing list calls nodatastop; a
     * failed request calls errorstop.
     */
    private void load_data() {

        if (ajaxing == 1 || nopost == 1) {
            return;
        }

        userinfo = AppUtils.get_user_info();


        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        ajaxstart();

        GetRequest request = OkGo.get("https://api.example/api/tribe/Tribe_list");


        request.tag(this)
                .client(builder.build())
                .headers("token", userinfo.getString("Token"))
                .params("page", offset + 1)
                .params("type", "-99")
                .params("keyword", keyword)
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        console_debug(response.body());

                        JSONObject responseJson = response.body();


                        JSONObject data = new JSONObject();
                        JSONArray list = new JSONArray();

                        // A reply without a nested data.data array is treated as an empty list.
                        if (responseJson.containsKey("data")) {
                            data = responseJson.getJSONObject("data");
                            if (data.containsKey("data")) {
                                list = data.getJSONArray("data");
                            }

                        }


                        if (list.size() > 0) {


                            System.out.println(list.size());

                            // Example: with per_page 20 and 15 items returned, nopost becomes 1
                            // and later calls return early.
                            pagesize = data.getInteger("per_page");
                            if (list.size() < pagesize) {
                                nopost = 1;
                            }


                            // The first page (offset 0) goes to the top of the list; later pages
                            // are appended at the end.
                            if (offset > 0) {
                                onLoadMore(list);
                            } else {

                                if (list.size() > 0) {
                                    onRefreshData(list);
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

    private void setRefreshHeader() {

        // Both pull-to-refresh and load-more are switched off; the load-more listener only fires
        // if load-more is enabled elsewhere.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                if (nopost == 0) {
                    load_data();
                }

            }
        });

        // Default rows are full width with wrapped height, so items stretch across the list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        mAdapter = new ClubListAdapter(getContext(), null);

        mAdapter.setType(type);

        mAdapter.setOnItemClickListener(new ClubListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject object) {

                if (view.getId() == R.id.btn_follow) {

                    toTagDetial(object);
                }

            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Requires a token first, then compares the stored validity integer as it stands with the
     * current epoch milliseconds; if that time has passed, payment opens instead. Otherwise the
     * detail page gets the post id and the whole post as a JSON string.
     */
    private void toTagDetial(JSONObject post) {

        JSONObject userinfo = AppUtils.get_user_info();

        if (userinfo.getString("Token").isEmpty()) {

            LoginFragment fragment = new LoginFragment();
            startFragment(fragment);
            return;

        }

        int validity = userinfo.getInteger("validity");

        Date currentTime = new Date();
        if (currentTime.getTime() > validity) {
            PayFragment fragment = new PayFragment();
            startFragment(fragment);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("post_id", post.getInteger("id"));
        bundle.putString("post", post.toString());

        ClubDetialFragment fragment = new ClubDetialFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);


    }

    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        tipDialog.show();
    }

    /**
     * Must follow showProgress, since tipDialog is only created there.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        this.ajaxing = 1;
        // With refresh at 1 no dialog is shown; a first page loaded with refresh at 0 shows one,
        // and the stop methods dismiss it.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }

    }

    private void errorstop() {
        this.ajaxing = 0;
        // A failed first page hides the list and marks no more data, while a failed later page
        // just ends load-more.
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);

            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }

        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

    }

    private void nodatastop() {
        this.ajaxing = 0;
        if (offset == 0) {
            // An empty first page sets nopost and shows the nodata image in place of the list.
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

    private void ajaxstop() {
        this.ajaxing = 0;
        // For the first page the list is shown and the loading indicator that ajaxstart picked is
        // closed; for later pages load-more ends, or ends with no more data once nopost is 1.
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

            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }

        }
        // Runs for every successful page, so the next request asks for the following page number.
        this.offset++;
    }

    private void onRefreshData(JSONArray data) {
        // Used only for the first page, and the list then scrolls to the top so the new items are
        // visible.
        mAdapter.prepend(data);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray data) {
        mAdapter.append(data);
    }


}
