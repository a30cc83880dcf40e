/*
 * Community home page: a top bar with search entries, a row of feed-category tabs and a pager
 * holding one list page per category. initTabs builds the category list (three fixed entries
 * followed by those saved under "FeedsClass") and sets TAB_COUNT. initPagers then creates an
 * adapter that reads both, so the tabs must be built first. The fragment listens on EventBus for
 * its whole life: it switches tab when WeiboCatFragment posts "change_weibotab", and posts
 * "weiboonTabSelected" with the new position whenever a tab is selected.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.view.IconView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区主页
 */
public class WeiboFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;

    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    @BindView(R.id.menuicon)
    IconView menuicon;

    private int TAB_COUNT = 3;
    private int mCurrentItemCount = 3;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Shared by the tab titles, the adapter's page arguments and its titles; position i in this
     * list is tab i and page i.
     */
    private JSONArray newsterm;
    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are delivered from creation to
        // destruction, which spans more than the view's lifetime.
        EventBus.getDefault().register(this); //注册EventBus
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //反注册EventBus
    }
    /**
     * Runs on the main thread because selecting a tab changes views. The fragment's own
     * "weiboonTabSelected" posts also reach this method and are skipped by the type check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject json = event.message;
        if(json.getString("event_type").equals("change_weibotab")){
            int index = json.getInteger("index");
            mTabSegment.selectTab(index);
        }

    }
    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.weibo_fragment, null);
        ButterKnife.bind(this, root);


        // Order matters: initPagers reads newsterm and TAB_COUNT, which initTabs fills.
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        layout_search.setRadius(20);
        mTopBar.setBackgroundColor( ContextCompat.getColor( requireContext(), R.color.colorTheme));

        // The search box and the "搜索" button open the same SearchEmptyFragment with index 0 and
        // type "post".
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                bundle.putString("type", "post");
                SearchEmptyFragment eFragment = new SearchEmptyFragment();
                eFragment.setArguments(bundle);
                startFragment(eFragment);

            }
        });
        // A fresh view id lets the added button be found again in the top bar to set its text
        // colour.
        final int resid = QMUIViewHelper.generateViewId();

        Button btt_msg = mTopBar.addRightTextButton("搜索",resid);
        btt_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                bundle.putString("type", "post");
                SearchEmptyFragment eFragment = new SearchEmptyFragment();
                eFragment.setArguments(bundle);
                startFragment(eFragment);


            }
        });
        Button btn_search = mTopBar.findViewById(resid);
        btn_search.setTextColor( getResources().getColor(R.color.colorff) );

        menuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category picker, which reports the chosen position back through
                // EventBus.
                startFragment(new WeiboCatFragment());
            }
        });

    }

    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int px = QMUIDisplayHelper.dp2px(getContext(), 16);
        // The same 16dp value is passed for both size arguments.
        builder.setTextSize(px, px);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);


        AppUtils.get_prefs_data("setting");
        JSONArray array = AppUtils.get_prefs_array("FeedsClass");

        // Rebuilt from the fixed entries plus the saved list on each view creation. With five
        // saved categories the list has 8 entries, and "推荐" stays at position 2.
        newsterm = JSON.parseArray("[{'id':0,'is_follow':1,'type':'my_follow','name':'关注'}," +
                "{'id':0,'is_tuijian':1,'type':'new','name':'发现'}," +
                "{'id':0,'is_tuijian':1,'type':'hot','name':'推荐'}]");
        newsterm.fluentAddAll(array);

        System.out.println(newsterm);
        for (int i = 0; i< newsterm.size(); i++){
            JSONObject b = newsterm.getJSONObject(i);
            mTabSegment.addTab(builder.setText(b.getString("name")).build(getContext()));
        }
        // The page count follows the list size, so the adapter shows exactly one page per tab.
        TAB_COUNT = newsterm.size();
        int space = QMUIDisplayHelper.dp2px(getContext(), 23);
        QMUITabIndicator indicator = new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true);
        mTabSegment.setIndicator(indicator);
        mTabSegment.setMode(0);
        mTabSegment.setPadding(space, 0, space, 0);

        // Posts the selected position to any EventBus subscriber; the other three callbacks do
        // nothing.
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                JSONObject _obj = new JSONObject();
                _obj.put("event_type", "weiboonTabSelected");
                _obj.put("index", index);
                EventBus.getDefault().post(new MessageEvent(_obj));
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

                Bundle b2 = new Bundle();
                // Each page gets the entry's type and id, its own position and the feed API path.
                // The three fixed entries all carry id 0 and differ only by type.
                b2.putString("type", newsterm.getJSONObject(position).getString("type"));
                b2.putInt("tid", newsterm.getJSONObject(position).getInteger("id"));
                b2.putInt("index", position);
                b2.putString("api", "feeds/feeds");
                WeiboListFragment pf = new WeiboListFragment();
                pf.setArguments(b2);
                return pf;

            }

            @Override
            public int getCount() {
                // Read when the adapter is set, so initTabs must already have set TAB_COUNT.
                return TAB_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return newsterm.getJSONObject(position).getString("name");
            }

        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        mTabSegment.setupWithViewPager(mContentViewPager, false);

        // Opens on position 2, the fixed "推荐" entry, without a scroll animation, and selects the
        // matching tab.
        int index = 2;
        mContentViewPager.setCurrentItem(index, false);
        // The limit equals the page count, so every category page stays alive once created; with 8
        // pages, none is dropped while swiping.
        mContentViewPager.setOffscreenPageLimit(mCurrentItemCount);
        mTabSegment.selectTab(index);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return QMUIFragment.SCALE_TRANSITION_CONFIG;
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }
}
