/*
 * Connects MemberFragment's thirteen view fields to views found by id in the inflated root, and
 * clears them again. The constructor looks each field up with findRequiredViewAsType, which throws
 * with the given field description when an id is absent or has the wrong type. unbind nulls the
 * same fields and may run only once.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class MemberFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private MemberFragment target;

  /**
   * Must run on the inflated root; MemberFragment.onCreateView reaches it through ButterKnife.bind
   * before using any field.
   */
  public MemberFragment_ViewBinding(MemberFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.memberinfo = Utils.findRequiredViewAsType(source, R.id.memberinfo, "field 'memberinfo'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", QMUIRadiusImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.userdesc = Utils.findRequiredViewAsType(source, R.id.userdesc, "field 'userdesc'", TextView.class);
    target.btn_shiming = Utils.findRequiredViewAsType(source, R.id.btn_shiming, "field 'btn_shiming'", QMUIRoundButton.class);
    target.clubdiv = Utils.findRequiredViewAsType(source, R.id.clubdiv, "field 'clubdiv'", LinearLayout.class);
    target.invitediv = Utils.findRequiredViewAsType(source, R.id.invitediv, "field 'invitediv'", LinearLayout.class);
    target.collectiondiv = Utils.findRequiredViewAsType(source, R.id.collectiondiv, "field 'collectiondiv'", LinearLayout.class);
    target.faveddiv = Utils.findRequiredViewAsType(source, R.id.faveddiv, "field 'faveddiv'", LinearLayout.class);
    target.fansdiv = Utils.findRequiredViewAsType(source, R.id.fansdiv, "field 'fansdiv'", LinearLayout.class);
    target.xiaoshuodiv = Utils.findRequiredViewAsType(source, R.id.xiaoshuodiv, "field 'xiaoshuodiv'", LinearLayout.class);
    target.iconv = Utils.findRequiredViewAsType(source, R.id.iconv, "field 'iconv'", ImageView.class);
  }

  @Override
  public void unbind() {
    MemberFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be freed while the fragment itself may live on.
    target.mTopBar = null;
    target.memberinfo = null;
    target.avatar = null;
    target.username = null;
    target.userdesc = null;
    target.btn_shiming = null;
    target.clubdiv = null;
    target.invitediv = null;
    target.collectiondiv = null;
    target.faveddiv = null;
    target.fansdiv = null;
    target.xiaoshuodiv = null;
    target.iconv = null;
  }
}
