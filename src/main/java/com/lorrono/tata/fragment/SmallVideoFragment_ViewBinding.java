/*
 * Assigns SmallVideoFragment's four bound fields from views found by id and type in the given
 * root, and nulls them in unbind. Each lookup throws if its view is missing or has another type.
 * unbind throws when called a second time, because target is cleared first.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class SmallVideoFragment_ViewBinding implements Unbinder {
  private SmallVideoFragment target;

  @UiThread
  public SmallVideoFragment_ViewBinding(SmallVideoFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    // The pager is looked up as the androidx ViewPager, the same type as SmallVideoFragment's
    // field.
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
    target.menuicon = Utils.findRequiredViewAsType(source, R.id.menuicon, "field 'menuicon'", IconView.class);
  }

  @Override
  public void unbind() {
    SmallVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.menuicon = null;
  }
}
