/*
 * Binds five views of the home page from the inflated root: the top bar, tab segment, content
 * ViewPager, search layout and menu icon. Each view is found by id and cast to its field's type,
 * and the bind fails if a view is missing or has the wrong type. The fragment's init methods
 * dereference these fields, so binding must happen before they run. The unbind method clears all
 * five fields and may run only once.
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

public class TouTiaoFragment_ViewBinding implements Unbinder {
    private TouTiaoFragment target;

    public TouTiaoFragment_ViewBinding(TouTiaoFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", QMUILinearLayout.class);
        target.menuicon = Utils.findRequiredViewAsType(source, R.id.menuicon, "field 'menuicon'", IconView.class);
    }

    @Override
    public void unbind() {
        TouTiaoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before clearing the fields makes a repeated unbind throw instead of
        // silently doing nothing.
        this.target = null;

        target.mTopBar = null;
        target.mTabSegment = null;
        target.mContentViewPager = null;
        target.layout_search = null;
        target.menuicon = null;
    }
}
