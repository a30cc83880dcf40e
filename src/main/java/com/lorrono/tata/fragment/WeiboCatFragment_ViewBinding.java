/*
 * Connects WeiboCatFragment's two bound fields to views found in the inflated layout and clears
 * them again on unbind; ButterKnife.bind in that fragment's onCreateView creates it.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lorrono.tata.R;

public class WeiboCatFragment_ViewBinding implements Unbinder {
  private WeiboCatFragment target;

  public WeiboCatFragment_ViewBinding(WeiboCatFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.row_cat = Utils.findRequiredViewAsType(source, R.id.row_cat, "field 'row_cat'", QMUIFloatLayout.class);
  }

  @Override
  public void unbind() {
    WeiboCatFragment target = this.target;
    // A second unbind fails here, since the first one dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.row_cat = null;
  }
}
