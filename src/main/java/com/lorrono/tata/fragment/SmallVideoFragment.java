/*
 * Shows a scrollable row of tabs above a ViewPager, with one SmallVideoListFragment page per tab.
 * initTabs builds newsterm from three fixed entries followed by the array stored under VideoClass,
 * adds one tab per entry and sets TAB_COUNT to their number. initPagers then builds the adapter
 * from the same list, so it must run after initTabs. The fragment is registered on the default
 * EventBus from onCreate to onDestroy: tab changes are posted as events carrying their index, and
 * a change_stab event selects a tab.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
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

public class SmallVideoFragment extends BaseFragment {

    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.menuicon)
    IconView menuicon;
    /**
     * Starts at 3 but is replaced by newsterm.size() in initTabs; the adapter's getCount returns
     * it.
     */
    private int TAB_COUNT = 3;
    private int mCurrentItemCount = TAB_COUNT;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    private JSONArray newsterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole life.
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
        // Only change_stab events act here; their index picks the tab, and because the segment is
        // linked to the pager in initPagers, the page follows.
        if (message.getString("event_type").equals("change_stab")) {
            int index = message.getInteger("index");
            mTabSegment.selectTab(index);
        }
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

    @Override
    protected boolean translucentFull() {
        return true;
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }


    @Override
    protected View onCreateView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.smallvideo_fragment, null);
        // Binding must come before the init calls below, which use the bound fields.
        ButterKnife.bind(this, layout);
        LinearLayout topnav = ((LinearLayout) layout.findViewById(R.id.topnav));
        // Pads the top nav by the status bar height so it sits below the status bar.
        topnav.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        initTopBar();
        initTabs();

        // Must come after initTabs, which fills newsterm and TAB_COUNT that the adapter reads.
        initPagers();
        return layout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        menuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SVideoSearchEmptyFragment with index 2 and type "post" as its arguments.
                Bundle args = new Bundle();
                args.putInt("index", 2);
                args.putString("type", "post");
                QMUIFragment mFragment = new SVideoSearchEmptyFragment();
                mFragment.setArguments(args);
                startFragment(mFragment);
            }
        });

    }

    private void initTabs() {

        QMUITabBuilder builder = mTabSegment.tabBuilder();

        int size = QMUIDisplayHelper.dp2px(getContext(), 16);
        builder.setTextSize(size, size);
        builder.setColorAttr(R.attr.color_tabs, R.attr.color_tab_on);
        JSONArray my_class = AppUtils.get_prefs_array("VideoClass");
        // Three fixed entries lead the list, each with video_type 0, a type passed to its page and
        // a name shown on its tab. Entries from VideoClass follow, so two stored entries give five
        // tabs with indexes 0 to 4 and TAB_COUNT 5.
        String str = "[{'video_type':0,'type':'my_follow','name':'关注'},{'video_type':0,'type':'new','name':'发现'},{'video_type':0,'type':'hot','name':'推荐'}]";
        newsterm = JSON.parseArray(str);
        newsterm.fluentAddAll(my_class);
        System.out.println(newsterm);
        for (int i = 0; i < newsterm.size(); ++i) {
            // One tab per entry in list order, so tab index i matches newsterm entry i and pager
            // position i.
            mTabSegment.addTab(builder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }
        TAB_COUNT = newsterm.size();
        int tabLrPadding = QMUIDisplayHelper.dp2px(getContext(), 23);
        QMUITabIndicator indicator = new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2),
                false, true);

        mTabSegment.setIndicator(indicator);
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        int borderColor = QMUIResHelper.getAttrColor(getActivity(), R.attr.colorTransparent);
        mTabSegment.setBorderColor(borderColor);
        // The same 23dp is used both as the gap between tabs and as the segment's side padding.
        mTabSegment.setItemSpaceInScrollMode(tabLrPadding);
        mTabSegment.setPadding(tabLrPadding, 0, tabLrPadding, 0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onDoubleTap(int index) {
            }

            @Override
            public void onTabSelected(int index) {
                // Selection and unselection are posted on EventBus with event_type and the tab
                // index; double taps and reselection post nothing.
                JSONObject obj = new JSONObject();
                obj.put("event_type", "onTabSelected");
                obj.put("index", index);
                EventBus.getDefault().post(new MessageEvent(obj));
            }

            @Override
            public void onTabUnselected(int index) {
                JSONObject obj = new JSONObject();
                obj.put("event_type", "onTabUnselected");
                obj.put("index", index);
                EventBus.getDefault().post(new MessageEvent(obj));
            }

            @Override
            public void onTabReselected(int index) {
            }
        });
    }


    private void initPagers() {

        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                // video_type is read with getString, so the stored number 0 reaches the page as
                // the string "0".
                bundle.putString("type", newsterm.getJSONObject(position).getString("type"));
                bundle.putString("video_type", newsterm.getJSONObject(position).getString("video_type"));
                bundle.putInt("index", position);
                // Every page gets the same api path and differs only by type, video_type and
                // index.
                bundle.putString("api", "video/get_list");
                QMUIFragment mFragment = new SmallVideoListFragment();
                mFragment.setArguments(bundle);
                return mFragment;
            }

            @Override
            public int getCount() {
                // Read on each call, so it reflects the size set in initTabs.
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
        // Index 2 is always the third fixed entry, so the screen opens on that tab whatever
        // VideoClass holds.
        mTabSegment.selectTab(2);
    }

}
