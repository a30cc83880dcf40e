/*
 * Binds the four views of ClubListFragment by id from the inflated layout, as ButterKnife.bind in
 * the fragment expects. The constructor fills the fields at once, failing if a required view is
 * absent or of the wrong type, and unbind clears them again.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.youth.banner.Banner;

public class ClubListFragment_ViewBinding implements Unbinder {
  private ClubListFragment target;

  public ClubListFragment_ViewBinding(ClubListFragment target, View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ClubListFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.mEmptyView = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
