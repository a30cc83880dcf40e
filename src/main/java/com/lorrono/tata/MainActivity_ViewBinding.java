/*
 * ButterKnife binder that takes MainActivity's view pager, tab segment and divider from a root
 * view and assigns them to its fields, then sets those fields back to null on unbind.
 */
package com.lorrono.tata;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
        // names the field in that error.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.my_view_pager, "field 'mViewPager'", QMUIViewPager.class);
        target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.my_tabs, "field 'mTabSegment'", QMUITabSegment.class);
        target.divider = Utils.findRequiredView(source, R.id.divider9, "field 'divider'");
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mTabSegment = null;
        target.divider = null;
    }
}
