/*
 * Binds ClubFragment's twelve view fields to the views with matching ids in a given root and
 * clears them again on unbind. The constructor assigns each field from the source view, checking
 * its type; unbind nulls every field and the stored target.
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

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class ClubFragment_ViewBinding implements Unbinder {
  private ClubFragment target;

  /**
   * Each lookup fails with an error naming the field if its id is missing from source or the view
   * has another type, so the layout must contain all twelve ids.
   */
  public ClubFragment_ViewBinding(ClubFragment target, View source) {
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
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", QMUILinearLayout.class);
    target.mask = Utils.findRequiredViewAsType(source, R.id.mask, "field 'mask'", LinearLayout.class);
    target.btn_watch = Utils.findRequiredViewAsType(source, R.id.btn_watch, "field 'btn_watch'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    ClubFragment target = this.target;
    // A second unbind is rejected because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means the fragment is no longer held by this object once unbind
    // returns.
    this.target = null;

    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.post_list = null;
    target.post_search = null;
    target.mEmptyView = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
    target.nodata = null;
    target.layout_search = null;
    target.mask = null;
    target.btn_watch = null;
  }
}
