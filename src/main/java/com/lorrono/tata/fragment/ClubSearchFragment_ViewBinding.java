/*
 * Binds each view field of ClubSearchFragment from the inflated layout, looking each one up by id.
 * Utils.findRequiredViewAsType fails if a view is missing or has another type. unbind clears every
 * field and the target reference.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class ClubSearchFragment_ViewBinding implements Unbinder {
  private ClubSearchFragment target;

  /**
   * Runs once per inflated layout; source is the root that onCreateView passes to
   * ButterKnife.bind.
   */
  public ClubSearchFragment_ViewBinding(ClubSearchFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", ViewPager.class);
    target.post_list = Utils.findRequiredViewAsType(source, R.id.post_list, "field 'post_list'", LinearLayout.class);
    target.post_search = Utils.findRequiredViewAsType(source, R.id.post_search, "field 'post_search'", LinearLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
  }

  @Override
  public void unbind() {
    ClubSearchFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views that are gone.
    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.post_list = null;
    target.post_search = null;
    target.mEmptyView = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
    target.nodata = null;
  }
}
