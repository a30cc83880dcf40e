/*
 * Fills six view fields of a SmallVideoDetialFragment from the given root by id and type, and
 * nulls them in unbind. A lookup throws if its view is missing or mistyped, and a second unbind
 * throws.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class SmallVideoDetialFragment_ViewBinding implements Unbinder {
  private SmallVideoDetialFragment target;

  @UiThread
  public SmallVideoDetialFragment_ViewBinding(SmallVideoDetialFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    // Here nodata is looked up as an ImageView, while the comments binding uses a LinearLayout
    // under the same field name.
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    // mRecyclerView is typed ViewPager2 here, so the recyclerView id in this layout must be a
    // ViewPager2 or the lookup throws.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ViewPager2.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    target.closeicon = Utils.findRequiredViewAsType(source, R.id.closeicon, "field 'closeicon'", IconView.class);
  }

  @Override
  public void unbind() {
    SmallVideoDetialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
    target.mContentViewPager = null;
    target.closeicon = null;
  }
}
