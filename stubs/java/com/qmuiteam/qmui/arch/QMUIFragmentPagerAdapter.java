// Stand-in for QMUI arch (com.qmuiteam.qmui.arch), written for this project's callers.
package com.qmuiteam.qmui.arch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** A pager adapter whose pages are the fragments that createFragment makes, kept in the pager. */
public abstract class QMUIFragmentPagerAdapter extends FragmentPagerAdapter {
    public QMUIFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract QMUIFragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }
}
