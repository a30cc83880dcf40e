/*
 * Connects SVideoSearchEmptyFragment's six view fields to the views in an inflated layout, and
 * disconnects them again. The constructor looks each id up under source, and
 * findRequiredViewAsType fails if the view is missing or has the wrong type. unbind sets every
 * field to null and drops the target.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class SVideoSearchEmptyFragment_ViewBinding implements Unbinder {
  private SVideoSearchEmptyFragment target;

  public SVideoSearchEmptyFragment_ViewBinding(SVideoSearchEmptyFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.btn_cear = Utils.findRequiredViewAsType(source, R.id.btn_cear, "field 'btn_cear'", QMUIRoundButton.class);
    target.hot_keys = Utils.findRequiredViewAsType(source, R.id.hot_keys, "field 'hot_keys'", QMUIFloatLayout.class);
    target.groupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'groupListView'", LinearLayout.class);
    target.row_cat = Utils.findRequiredViewAsType(source, R.id.row_cat, "field 'row_cat'", QMUIFloatLayout.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    SVideoSearchEmptyFragment target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.btn_cear = null;
    target.hot_keys = null;
    target.groupListView = null;
    target.row_cat = null;
    target.btn_submit = null;
  }
}
