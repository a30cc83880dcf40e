/*
 * Finds the topbar and groupListView views in the inflated layout and assigns them to the
 * fragment's mTopBar and mGroupListView, failing if either view is missing or has the wrong type.
 * unbind sets both fields back to null.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.lorrono.tata.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    // Because target is already null after the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}
