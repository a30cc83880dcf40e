/*
 * Connects FansListFragment to its layout. The constructor finds the empty-state layout, the
 * nodata image, the refresh layout and the recycler view by id inside source and assigns them to
 * the fragment's fields. unbind later sets those fields to null, so the fragment stops holding the
 * views.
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

public class FansListFragment_ViewBinding implements Unbinder {
  private FansListFragment target;

  public FansListFragment_ViewBinding(FansListFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FansListFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
