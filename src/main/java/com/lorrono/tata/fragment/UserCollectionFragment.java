/*
 * Builds a collection screen with a top bar (back button, title "收藏") and two tabs linked to a
 * ViewPager. Tab 0 loads a WeiboListFragment from "users/feeds_collection" and tab 1 loads a
 * TouTiaoListFragment from "users/toutiao_collection". Each page receives the user_id from this
 * fragment's arguments. onCreateView binds the views and then calls initTopBar, initTabs and
 * initPagers in that order. The order matters because initTabs sets TAB_COUNT to 2, and the pager
 * adapter's getCount reads that value.
 */
package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;

public class UserCollectionFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    private String key;
    /**
     * This is never assigned in this class, so it stays 0 and the pager opens on the first tab.
     */
    private int index;
    private String  type;
    /**
     * Starts at 10 but is replaced by 2 in initTabs before the adapter reads it. It must equal
     * both the number of tabs added and the cases handled in createFragment.
     */
    private int TAB_COUNT = 10;
    private int mCurrentItemCount = 10;
    private JSONObject userinfo;

    @Override
    public void onCreate(Bundle saveInstance){
        super.onCreate(saveInstance);
        // Loads the user info and applies light status-bar mode as soon as the fragment is
        // created, before its view exists.
        this.userinfo = AppUtils.get_user_info();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.userfaved_fragment, null);
        // Binding must come before the init calls, because they use mTopBar, mTabSegment and
        // mContentViewPager.
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Pads the body by the status bar height so its content starts below the status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        // Reloaded on every view creation, so a recreated view sees user info that changed after
        // onCreate.
        this.userinfo = AppUtils.get_user_info();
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
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));
        // The back button pops this fragment off the stack.
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                }
        );
        mTopBar.setTitle("收藏");
    }


    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        // 18dp is converted to pixels and used for both the normal and selected text size, so a
        // tab keeps its size when selected.
        int dp = QMUIDisplayHelper.dp2px(getContext(), 18);
        builder.setTextSize(dp, dp);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        mTabSegment.addTab(builder.setText("动态").build(getContext()));
        mTabSegment.addTab(builder.setText("头条").build(getContext()));
        // The adapter's getCount returns this value, so it must be set before initPagers runs.
        TAB_COUNT = 2;

        mTabSegment.setMode(0);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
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

        // Uses the child fragment manager so the page fragments belong to this fragment.
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = null;
                switch (position){
                    case 0:
                        bundle =new Bundle();
                        bundle.putString("type","3");
                        bundle.putString("api","users/feeds_collection");
                        // Needs this fragment's arguments to be set; if the user_id key is absent,
                        // getInt returns 0.
                        bundle.putInt("user_id", getArguments().getInt("user_id"));
                        bundle.putInt("index", position);
                        WeiboListFragment fragment= new WeiboListFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                    case 1:
                        bundle =new Bundle();
                        bundle.putString("type","1");
                        bundle.putString("api","users/toutiao_collection");
                        bundle.putInt("user_id", getArguments().getInt("user_id"));
                        bundle.putInt("index", position);
                        TouTiaoListFragment fragment2= new TouTiaoListFragment();
                        fragment2.setArguments(bundle);
                        return fragment2;
                    default:
                        // Any position past 1 gets a WeiboListFragment with no arguments; with
                        // TAB_COUNT at 2 this case is not reached.
                        return new WeiboListFragment();
                }

            }

            @Override
            public int getCount() {
                // Read at call time, so it reflects the value set in initTabs.
                return TAB_COUNT;
            }

        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // Passing false keeps the two tabs already built in initTabs instead of deriving tab
        // titles from the adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // With index at 0 this selects the first tab, and false skips the scroll animation.
        mContentViewPager.setCurrentItem(index, false);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the scale transition when this fragment is pushed or popped.
        return SCALE_TRANSITION_CONFIG;
    }

}
