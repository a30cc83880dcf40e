/*
 * Builds a tabbed feed screen with a top bar, a tab strip and a view pager. The top bar holds a
 * search box, which opens the search page, and a button that opens the publish page. initTabs
 * parses a fixed JSON array of tab definitions into newsterm and adds one tab per entry.
 * initPagers reads the same array to build the pages, so initTabs must run first, as onCreateView
 * does. Each page is a WeiboListFragment that receives the tab's type, its index and the api value
 * feeds/videos. The tab strip is linked to the pager and the third tab is selected at start.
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
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;

public class VideoFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;
    /**
     * Replaced by the size of newsterm in initTabs, and getCount returns it, so the tabs and pages
     * stay equal in number.
     */
    private int TAB_COUNT = 3;
    private int mCurrentItemCount = 3;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Shared by the tab titles, the page titles and the arguments of each page, all read by the
     * same index.
     */
    private JSONArray newsterm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.weibo_fragment, null);
        ButterKnife.bind(this, root);
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches an observer, created with a string label, to the lifecycle of the lazily
        // created view.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        layout_search.setRadius(20);
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The search page opens with index 1 and type post.
                bundle.putInt("index", 1);
                bundle.putString("type", "post");
                SearchEmptyFragment searchEmptyFragment = new SearchEmptyFragment();
                searchEmptyFragment.setArguments(bundle);
                startFragment(searchEmptyFragment);
            }
        });
        mTopBar.addRightImageButton(R.mipmap.round_add_fill3, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status bar is made translucent with light mode before the publish page
                // opens.
                QMUIStatusBarHelper.translucent(getActivity());
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                startFragment(new PublishHomeFragment());
            }
        });
    }

    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        // Converts 16dp to pixels and uses it for both the normal and the selected tab text.
        int textSize = QMUIDisplayHelper.dp2px(getContext(), 16);
        builder.setTextSize(textSize, textSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        AppUtils.get_prefs_data("setting");
        // Each entry gives a name, shown as the tab text, and a type, passed to the matching page.
        newsterm = JSON.parseArray("[{\'is_follow\':1,\'type\':\'my_follow\',\'name\':\'关注\'},{\'is_tuijian\':1,\'type\':\'new\',\'name\':\'发现\'},{\'is_tuijian\':1,\'type\':\'hot\',\'name\':\'推荐\'}]");
        System.out.println(newsterm);
        for (int i = 0; i < newsterm.size(); i++) {
            mTabSegment.addTab(builder.setText(newsterm.getJSONObject(i).getString("name")).build(getContext()));
        }
        // With the three entries here, this yields three tabs and three pages.
        TAB_COUNT = newsterm.size();
        int space = QMUIDisplayHelper.dp2px(getContext(), 23);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true));
        // In fixed mode the tabs share the strip width, which is inset by 23dp on each side.
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                JSONObject info = new JSONObject();
                info.put("event_type", "weiboonTabSelected");
                info.put("index", (Object) i);
            }

            @Override
            public void onTabUnselected(int i) {
            }

            @Override
            public void onTabReselected(int i) {
            }

            @Override
            public void onDoubleTap(int i) {
            }
        });
    }

    private void initPagers() {
        QMUIFragmentPagerAdapter mFragmentPagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int i) {
                Bundle bundle = new Bundle();
                bundle.putString("type", newsterm.getJSONObject(i).getString("type"));
                bundle.putInt("index", i);
                bundle.putString("api", "feeds/videos");
                WeiboListFragment fragment = new WeiboListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            public int getCount() {
                return TAB_COUNT;
            }

            public CharSequence getPageTitle(int position) {
                return newsterm.getJSONObject(position).getString("name");
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(mFragmentPagerAdapter);
        // Links the tab strip to the pager so that selecting a tab and swiping pages stay in sync.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // Index 2 selects the third entry, whose type is hot.
        mTabSegment.selectTab(2);
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the scale transition when this fragment is shown.
        return SCALE_TRANSITION_CONFIG;
    }
}
