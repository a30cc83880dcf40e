/*
 * Binds the four view fields of OrdersListFragment from an inflated layout, then clears them on
 * unbind. The constructor looks up each id and fails if a view is missing or of the wrong type.
 * unbind sets the fields to null.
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

public class OrdersListFragment_ViewBinding implements Unbinder {
  private OrdersListFragment target;

  public OrdersListFragment_ViewBinding(OrdersListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrdersListFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
