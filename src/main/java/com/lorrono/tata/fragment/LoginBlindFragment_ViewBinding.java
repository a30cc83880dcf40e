/*
 * Wires LoginBlindFragment to its inflated layout. The constructor finds the top bar, the two text
 * fields and the three buttons by id inside source and assigns them to the fragment's fields.
 * unbind sets those fields back to null.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class LoginBlindFragment_ViewBinding implements Unbinder {
  private LoginBlindFragment target;

  public LoginBlindFragment_ViewBinding(LoginBlindFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.edit_code = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'edit_code'", EditText.class);
    target.get_smscode = Utils.findRequiredViewAsType(source, R.id.get_smscode, "field 'get_smscode'", QMUIRoundButton.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    target.btn_skip = Utils.findRequiredViewAsType(source, R.id.btn_skip, "field 'btn_skip'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    LoginBlindFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mobile = null;
    target.edit_code = null;
    target.get_smscode = null;
    target.btn_submit = null;
    target.btn_skip = null;
  }
}
