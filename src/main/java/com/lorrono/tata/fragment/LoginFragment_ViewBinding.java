/*
 * Connects LoginFragment's annotated fields to views in an inflated layout and later clears them.
 * The constructor looks up each id in source and assigns the view to the matching field, failing
 * if a view is missing or has another type. unbind nulls every field and the stored target, so the
 * fragment no longer holds the views.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private LoginFragment target;

  /**
   * The string argument names the field in the error raised when a view is missing or has the
   * wrong type.
   */
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.textReg = Utils.findRequiredViewAsType(source, R.id.textReg, "field 'textReg'", TextView.class);
    target.textFotget = Utils.findRequiredViewAsType(source, R.id.textFotget, "field 'textFotget'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.edit_code = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'edit_code'", EditText.class);
    target.get_smscode = Utils.findRequiredViewAsType(source, R.id.get_smscode, "field 'get_smscode'", QMUIRoundButton.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    target.cb_checkbox = Utils.findRequiredViewAsType(source, R.id.cb_checkbox, "field 'cb_checkbox'", CheckBox.class);
    target.page_fuwu = Utils.findRequiredViewAsType(source, R.id.page_fuwu, "field 'page_fuwu'", Button.class);
    target.page_yinsi = Utils.findRequiredViewAsType(source, R.id.page_yinsi, "field 'page_yinsi'", Button.class);
    target.login_wechat = Utils.findRequiredViewAsType(source, R.id.login_wechat, "field 'login_wechat'", QMUIRadiusImageView.class);
    target.login_qq = Utils.findRequiredViewAsType(source, R.id.login_qq, "field 'login_qq'", QMUIRadiusImageView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so both lists must change together when
    // a binding is added or removed.
    target.mTopBar = null;
    target.textReg = null;
    target.textFotget = null;
    target.mobile = null;
    target.edit_code = null;
    target.get_smscode = null;
    target.btn_submit = null;
    target.cb_checkbox = null;
    target.page_fuwu = null;
    target.page_yinsi = null;
    target.login_wechat = null;
    target.login_qq = null;
  }
}
