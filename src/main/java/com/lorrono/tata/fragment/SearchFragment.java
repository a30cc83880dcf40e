/*
 * Runs a search screen: it takes an initial keyword, tab index and history type from its
 * arguments, records the keyword in a saved history, and shows a search box in the top bar above
 * three tabbed result pages. The tabs and the pager share TAB_COUNT. initTabs sets it to 3 before
 * initPagers builds an adapter whose page count reads it, so these two must run in that order. A
 * new search from the button or the keyboard updates the key field and saves it to history. It
 * then posts a "search" MessageEvent on the default EventBus instead of rebuilding the pages.
 */
package com.lorrono.tata.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.MessageEvent;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchFragment extends BaseFragment {
    /**
     * Tab position to open first, read from the "index" argument; 0 when the argument is absent.
     */
    private int index;
    /**
     * Current search keyword; replaced on each non-empty search and copied into a page's arguments
     * at the moment that page is created.
     */
    private String key;
    /**
     * Preference key under which the search history array is read and written.
     */
    private String type;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    /**
     * Starts at 10 but initTabs sets it to 3; the adapter's getCount returns whatever it holds
     * when the pager asks.
     */
    private int TAB_COUNT=10;
    private int mCurrentItemCount = TAB_COUNT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets an OK result carrying a "test" extra before anything else, so a result is already
        // in place whenever this fragment is popped.
        Intent intent = new Intent();
        intent.putExtra("test", "test");
        setFragmentResult(Activity.RESULT_OK, intent);

        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle; "key" and "type" come back null when missing.
        Bundle arguments = getArguments();
        index = arguments.getInt("index", 0);
        key = arguments.getString("key");
        type = arguments.getString("type");

        // type is assigned just above because update_search_history uses it as the preference key,
        // so it must be set before this call.
        update_search_history(key);
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.search_fragment, null);
        ButterKnife.bind(this, root);

        View body = root.findViewById(R.id.body);
        // Pushes the content down by the status bar height so the top bar is not drawn under the
        // status bar.
        body.setPadding(0,  QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);

        // initTabs must come before initPagers: it lowers TAB_COUNT to 3, which the adapter's
        // getCount returns; in the reverse order the pager would get the starting value of 10
        // pages.
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches an observer, tagged "QDTabSegment", to the lifecycle of the lazily created
        // view.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorSearchbar));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // The search box is inflated on its own and set as the top bar's center view; its field
        // starts out holding the current key.
        View mSearchLayout =  View.inflate(getContext(), R.layout.simple_search_layout, null);
        QMUILinearLayout layout = mSearchLayout.findViewById(R.id.layout_for_test);
        final EditText et_search = mSearchLayout.findViewById(R.id.et_search);
        et_search.setText(key);


        ViewGroup.LayoutParams layoutParams =  layout.getLayoutParams();
        int dp = QMUIDisplayHelper.dp2px(getContext(), 120);
        // Box width is screen width minus 120dp, leaving room for the back button and the right
        // text button; on a 1080px-wide screen at density 3 that is 1080 - 360 = 720px.
        layoutParams.width  = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) - dp);

        layout.setRadius(20);

        mTopBar.setCenterView(mSearchLayout);

        // The right button runs the same search steps as the keyboard's search action below.
        mTopBar.addRightTextButton("搜索", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search_text  = et_search.getText().toString();
                // Empty input only shows a toast; key, history and pages stay as they were.
                if(search_text.isEmpty()) {
                    SearchFragment.this.toast_msg("请输入搜索关键词");
                }else{
                    key = search_text;
                    update_search_history(key);

                    et_search.setText(key);

                    JSONObject message = new JSONObject();
                    message.put("key", key);
                    message.put("event_type", "search");

                    // The pages are not recreated here, and their arguments still hold the key
                    // from when they were built, so the new key reaches them only through this
                    // event, for whichever subscriber handles event_type "search".
                    EventBus.getDefault().post(new MessageEvent(message));
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId)
                {
                    // Only the IME search action is consumed (returning true even for empty
                    // input); any other action returns false so default handling runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        String search_text  = et_search.getText().toString();
                        if(search_text.isEmpty()) {
                            SearchFragment.this.toast_msg("请输入搜索关键词");
                        }else{
                            key = search_text;
                            update_search_history(key);

                            et_search.setText(key);

                            JSONObject message = new JSONObject();
                            message.put("key", key);
                            message.put("event_type", "search");

                            EventBus.getDefault().post(new MessageEvent(message));
                        }

                        return true;
                }

                return false;
            }
        });
    }

    private void update_search_history(String key){
        // Loads the saved array, appends key only when no equal entry exists, then writes the
        // array back as JSON under type; searching "abc" twice keeps one "abc" entry, though the
        // array is saved both times.
        JSONArray historyarray = AppUtils.get_prefs_array(this.type);
        Object[] objArray = historyarray.toArray();
        List<Object> objList = Arrays.asList(objArray);
        if(!objList.contains(key)){
            historyarray.add(key);
        }

        PreferenceUtils.setString(type, historyarray.toJSONString());
    }

    private void initTabs() {
        // Tabs are added in the same order as the pages in createFragment, positions 0, 1 and 2.
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        mTabSegment.addTab(builder.setText("动态").build(getContext()));
        mTabSegment.addTab(builder.setText("头条").build(getContext()));
        mTabSegment.addTab(builder.setText("用户").build(getContext()));
        TAB_COUNT = 3;

        int sideSpace = QMUIDisplayHelper.dp2px(getContext(), 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true));
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        mTabSegment.setPadding(sideSpace, 0, sideSpace, 0);

        // The listener does nothing on select, unselect, reselect or double tap; switching pages
        // comes from the pager link set up in initPagers.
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
        // Each page gets the key as it stands at creation plus its position as "index"; page 0
        // also gets type "new" and api "feeds/feeds", while pages 1 and 2 get only the first two
        // values.
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle arguments = new Bundle();
                arguments.putString("key", key);
                arguments.putInt("index", position);

                switch(position){
                    case 0:
                        arguments.putString("type", "new");
                        arguments.putString("api", "feeds/feeds");
                        WeiboListFragment f1 = new WeiboListFragment();
                        f1.setArguments(arguments);
                        return f1;

                    case 1:
                        TouTiaoListFragment f2 = new TouTiaoListFragment();
                        f2.setArguments(arguments);
                        return f2;

                    case 2:
                        UsersListFragment f3 = new UsersListFragment();
                        f3.setArguments(arguments);
                        return f3;

                    // Positions outside 0 to 2 get a WeiboListFragment with no arguments; with
                    // getCount at 3 the pager does not ask for them.
                    default:
                        return new WeiboListFragment();

                }
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // false keeps the three tabs built in initTabs instead of taking titles from the adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // Opens on the tab from the "index" argument without a scroll animation; with the default
        // 0 that is the first page.
        mContentViewPager.setCurrentItem(index, false);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }
}
