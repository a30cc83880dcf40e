/*
 * Assigns four view fields of a SmallVideoListFragment from the given root by id and type, and
 * nulls them in unbind. A missing or mistyped view makes its lookup throw.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class SmallVideoListFragment_ViewBinding implements Unbinder {
  private SmallVideoListFragment target;

  @UiThread
  public SmallVideoListFragment_ViewBinding(SmallVideoListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    // The field mRecyclerView holds a ViewPager2 found under the recyclerView id; a view of
    // another type there makes the lookup throw.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    SmallVideoListFragment target = this.target;
    // target is cleared before the fields, so the null check above rejects any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
