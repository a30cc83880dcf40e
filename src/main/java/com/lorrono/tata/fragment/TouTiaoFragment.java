/*
 * Shows the news home page with a search box, a top bar, a tab strip and a ViewPager of
 * TouTiaoListFragment pages. The tabs come from three fixed entries followed by the "ToutiaoClass"
 * preference array. Each page receives its entry's type and position. onCreateView runs
 * initTopBar, then initTabs, which fills newsterm and TAB_COUNT, then initPagers, which reads both
 * values. The fragment stays registered on EventBus from onCreate to onDestroy. It selects a tab
 * when a "change_tab" event arrives from the category picker, and it broadcasts every tab
 * selection as a "toutiaoonTabSelected" event.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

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

public class TouTiaoFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.menuicon)
    IconView menuicon;
    private int TAB_COUNT = 3;
    private int mCurrentItemCount = TAB_COUNT;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private JSONArray newsterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts for the whole fragment lifetime and is paired with unregister in
        // onDestroy; without that pairing the bus would keep delivering to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解绑
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        JSONObject message = event.message;
        // This fragment also receives its own "toutiaoonTabSelected" posts, and this check ignores
        // them; only "change_tab" moves the tab strip.
        if (message.getString("event_type").equals("change_tab")) {
            // The index is a position in the shared category list, which the picker builds in the
            // same order as the tabs here.
            int index = message.getInteger("index");
            mTabSegment.selectTab(index);
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.toutiao_fragment, null);
        ButterKnife.bind(this, root);
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在 onActivityCreated 中添加对 View 生命周期变化的监听
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        layout_search.setRadius(20);
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("index", 1);
                data.putString("type", "post");
                SearchEmptyFragment fra = new SearchEmptyFragment();
                fra.setArguments(data);

                startFragment(fra);
            }
        });

        mTopBar.addRightImageButton(R.mipmap.round_add_fill3, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status bar is made translucent and light before the publish page opens.
                QMUIStatusBarHelper.translucent(getActivity());
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                startFragment(new PublishHomeFragment());
            }
        });
        menuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category picker, whose buttons report a choice back through a
                // "change_tab" event.
                startFragment(new TouTiaoCatFragment());
            }
        });
    }

    private void initTabs() {
        // 初始化 tabSegment
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 16);
        // The same size for normal and selected states keeps tab text from resizing when selection
        // changes.
        builder.setTextSize(textSize, textSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);

        JSONArray ja = AppUtils.get_prefs_array("ToutiaoClass");
        newsterm = JSON.parseArray("[{'id':-1,'type':'my_follow','name':'关注'},{'id':0,'type':'new','name':'发现'},{'id':0,'type':'hot','name':'推荐'}]");
        // Stored categories follow the three fixed tabs, so their tab indexes start at 3.
        newsterm.fluentAddAll(ja);
        int len =  newsterm.size();
        System.out.println(newsterm);
        for (int i = 0; i < len; i++) {
            final JSONObject jo =  newsterm.getJSONObject(i);
            mTabSegment.addTab(
                    builder.setText(jo.getString("name"))
                            .build(getContext()));
        }
        // getCount in initPagers reads TAB_COUNT, so it must hold the full list length before the
        // adapter is set.
        TAB_COUNT = newsterm.size();
        int space = QMUIDisplayHelper.dp2px(getContext(), 23);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true));
        mTabSegment.setMode(0);
        mTabSegment.setItemSpaceInScrollMode(space);
        // The same 23dp spacing is used between tabs and as the strip's left and right padding.
        mTabSegment.setPadding(space, 0, space,  0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final int index) {
                JSONObject jo = new JSONObject();
                jo.put("event_type", "toutiaoonTabSelected");
                jo.put("index", index);
                // Broadcasts every selection, including those caused by swiping the pager or by a
                // "change_tab" event, with the selected position.
                EventBus.getDefault().post(new MessageEvent(jo));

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
        QMUIFragmentPagerAdapter contentPagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle data = new Bundle();
                // Each page gets the type of its category entry and its position.
                data.putString("type", newsterm.getJSONObject(position).getString("type"));
                data.putInt("index", position);
                TouTiaoListFragment listFragment = new TouTiaoListFragment();
                listFragment.setArguments(data);
                return listFragment;
            }

            @Override
            public int getCount() {
                // Page count equals the tab count, so every tab has a matching page.
                return TAB_COUNT;
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return newsterm.getJSONObject(position).getString("name");
            }
        };
        // initTabs has already set TAB_COUNT to the list size, so this copy always equals the page
        // count.
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(contentPagerAdapter);
        // Passing false keeps the tabs built in initTabs instead of rebuilding them from the
        // adapter titles.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // Starts on position 2, the third fixed entry with type "hot"; the three fixed entries
        // guarantee this position exists.
        mContentViewPager.setCurrentItem(2,false);
        // An offscreen limit equal to the page count keeps every created page alive instead of
        // destroying pages that scroll away.
        mContentViewPager.setOffscreenPageLimit(mCurrentItemCount);
        // Selecting tab 2 makes the tab strip agree with the pager's starting page.
        mTabSegment.selectTab(2);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }
}
