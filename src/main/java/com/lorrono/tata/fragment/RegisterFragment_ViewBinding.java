/*
 * Connects RegisterFragment's annotated view fields to an inflated layout and later releases them.
 * The constructor looks up each view by id in source and assigns it to the matching field on
 * target, and unbind nulls those fields and drops the target reference.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field in quotes when the id is absent
    // or the view has another type, so each of these ids must exist in the bound layout.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.edit_code = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'edit_code'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.get_smscode = Utils.findRequiredViewAsType(source, R.id.get_smscode, "field 'get_smscode'", QMUIRoundButton.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    target.cb_checkbox = Utils.findRequiredViewAsType(source, R.id.cb_checkbox, "field 'cb_checkbox'", CheckBox.class);
    target.page_fuwu = Utils.findRequiredViewAsType(source, R.id.page_fuwu, "field 'page_fuwu'", Button.class);
    target.page_yinsi = Utils.findRequiredViewAsType(source, R.id.page_yinsi, "field 'page_yinsi'", Button.class);
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind throws here, because the first call sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mobile = null;
    target.edit_code = null;
    target.code = null;
    target.get_smscode = null;
    target.btn_submit = null;
    target.cb_checkbox = null;
    target.page_fuwu = null;
    target.page_yinsi = null;
  }
}
