/*
 * Binds CommonHeaderFragment's top bar, container and view pager fields to views looked up by id
 * in the given root view, and sets them back to null on unbind.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.lorrono.tata.R;

public class CommonHeaderFragment_ViewBinding implements Unbinder {
  private CommonHeaderFragment target;

  public CommonHeaderFragment_ViewBinding(CommonHeaderFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the named type. The quoted
    // string names the field in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", LinearLayout.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
  }

  @Override
  public void unbind() {
    CommonHeaderFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.fragment_container = null;
    target.mContentViewPager = null;
  }
}
