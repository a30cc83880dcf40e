/*
 * Binds CoverSelectFragment's five view fields (top bar, empty view, no-data image, refresh layout
 * and list) to views found by id in the inflated root, and clears them on unbind.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class CoverSelectFragment_ViewBinding implements Unbinder {
  private CoverSelectFragment target;

  public CoverSelectFragment_ViewBinding(CoverSelectFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so the layout must contain all five ids.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CoverSelectFragment target = this.target;
    // Clearing target first makes any later unbind call throw rather than set the fields to null
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
