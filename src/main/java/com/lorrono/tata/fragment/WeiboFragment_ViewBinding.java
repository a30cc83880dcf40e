/*
 * Looks up WeiboFragment's bar, tab, pager and search widgets by id in the source view and stores
 * them in the fragment's fields. unbind() drops them again, so the fragment keeps no views after
 * its layout is gone. A binding can be cleared only once.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class WeiboFragment_ViewBinding implements Unbinder {
    private WeiboFragment target;

    public WeiboFragment_ViewBinding(WeiboFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        // The id contentViewPager feeds the field mContentViewPager. Because the two names differ,
        // renaming the id means editing this line too.
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
        target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
        // Cast to IconView, so a layout whose menuicon is some other view type fails here with an
        // error naming the field.
        target.menuicon = Utils.findRequiredViewAsType(source, R.id.menuicon, "field 'menuicon'", IconView.class);
        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", QMUILinearLayout.class);
    }

    @Override
    public void unbind() {
        WeiboFragment target = this.target;
        // Thrown on a second unbind, because target is nulled just below on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mContentViewPager = null;
        target.mTabSegment = null;
        target.menuicon = null;
        target.layout_search = null;
    }
}
