/*
 * Hosts one child screen under a shared top bar and picks that child from the "frame" argument.
 * onCreate reads the title and frame from the arguments. onCreateView then inflates and binds the
 * layout, builds the top bar and then builds a one-page pager, in that order. The pager shows a
 * fans list, an orders list or an empty view. The "brands" frame also gets a search button that
 * opens a search screen.
 */
package com.lorrono.tata.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;

public class CommonHeaderFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.fragment_container)
    LinearLayout fragment_container;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;


    private String frame;
    private Bundle arguments;
    private String title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets an OK result holding postlist=load as soon as the fragment is created, so a
        // fragment that started this one for a result gets it however the user leaves.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("postlist","load");
        setFragmentResult(RESULT_OK,returnIntent);

        arguments = getArguments();
        System.out.println(arguments);
        // Missing keys leave title and frame null. Frame must be present, because both initTopBar
        // and createFragment call equals on it.
        if (arguments != null) {
            if (arguments.containsKey("title")) {
                title = arguments.getString("title");
            }
            if (arguments.containsKey("frame")) {
                frame = arguments.getString("frame");
            }
        }
    }

    @Override
    protected View onCreateView() {

        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.common_header, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the content below the light-mode status
        // bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        initPagers();
        return root;
    }


    private void initPagers() {
        // getCount is 1 and swiping is turned off, so the pager only ever holds the page built for
        // position 0.
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                // For "FansList", user_id and type are copied into the child's own arguments; a
                // missing user_id becomes 0 and a missing type becomes null. "OrdersList" gets no
                // arguments. Any other frame, such as "brands", gets the empty view.
                if(frame.equals("FansList")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id",arguments.getInt("user_id"));
                    bundle.putString("type",arguments.getString("type"));
                    FansListFragment fansListFragment = new FansListFragment();
                    fansListFragment.setArguments(bundle);
                    return fansListFragment;
                }else if(frame.equals("OrdersList")){
                    OrdersListFragment ordersListFragment = new OrdersListFragment();
                    return ordersListFragment;
                }
                return new QDEmptyViewFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        mContentViewPager.setSwipeable(false);
        mContentViewPager.setAdapter(adapter);
        mContentViewPager.setCurrentItem(0, false);
    }

    private void initTopBar() {
        mTopBar.addLeftImageButton(R.mipmap.back, R.id.topbar_left_change_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.setTitle(title);
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTheme));

        // Only the "brands" frame adds the search button, which opens the search screen with index
        // 3 and type "post".
        if(frame.equals("brands")) {
            mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 3);
                    bundle.putString("type", "post");
                    SearchEmptyFragment searchEmptyFragment = new SearchEmptyFragment();
                    searchEmptyFragment.setArguments(bundle);
                    startFragment(searchEmptyFragment);
                }
            });
        }
    }

    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

}
