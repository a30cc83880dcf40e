/*
 * Shows one web page under a QMUI top bar. onCreate reads "title" and "url" from the launching
 * intent's extras, inflates common_header and binds views. It then sets up the top bar's back
 * button and title, and a one-page view pager. That page is a QDWebExplorerFragment given the same
 * values as EXTRA_TITLE and EXTRA_URL. Both init methods read the title and url fields, so the
 * extras must be read first.
 */
package com.lorrono.tata;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.lorrono.tata.common.base.BaseActivity;
import com.lorrono.tata.fragment.QDWebExplorerFragment;

public class CommonHeaderActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;
    @BindView(R.id.fragment_container)
    LinearLayout fragment_container;
    private String title, url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        url = extras.getString("url");
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.common_header);
        // Binding must follow setContentView so the ids resolve. initTopBar and initPagers must
        // follow binding because they use mTopBar and mContentViewPager.
        ButterKnife.bind(this);
        initTopBar();
        initPagers();
    }

    private void initPagers() {
        // createFragment ignores index and builds a fresh fragment with identical arguments.
        // Because getCount returns 1, only index 0 is ever requested.
        QMUIFragmentPagerAdapter mPagerAdapter = new QMUIFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int index) {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_TITLE", title);
                bundle.putString("EXTRA_URL", url);

                QDWebExplorerFragment webExplorerFragment = new QDWebExplorerFragment();
                webExplorerFragment.setArguments(bundle);
                return webExplorerFragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        };

        // Swiping is turned off, so the single page stays put and no other page can be reached.
        mContentViewPager.setSwipeable(false);
        mContentViewPager.setAdapter(mPagerAdapter);
        int mSelectedPageIndex = 0;
        // Index 0 is the only page; false selects it without a scroll animation.
        mContentViewPager.setCurrentItem(mSelectedPageIndex, false);
    }

    private void initTopBar() {
        // The back button simply finishes this activity, returning to whatever launched it.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.setTitle(title);
    }
}
