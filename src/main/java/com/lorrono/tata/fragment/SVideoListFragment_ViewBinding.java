/*
 * Looks up the four views of SVideoListFragment by id in the inflated root and assigns them to its
 * fields, then sets those fields back to null on unbind.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class SVideoListFragment_ViewBinding implements Unbinder {
  private SVideoListFragment target;

  public SVideoListFragment_ViewBinding(SVideoListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if the id is absent or the view has
    // another type, so the layout must contain all four ids.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SVideoListFragment target = this.target;
    // A second unbind throws because target is cleared on the first call, so a repeated unbind is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
