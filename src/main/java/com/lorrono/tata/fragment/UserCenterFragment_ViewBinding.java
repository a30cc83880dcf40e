/*
 * Looks up the user-center views in an inflated layout and stores each one in the matching field
 * on the fragment, then clears those fields again on unbind. The constructor must run once against
 * the fragment's root view before any of these fields are read. unbind drops the fragment
 * reference before nulling the views, so calling it a second time fails instead of clearing again.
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
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.FixedScrollView;

public class UserCenterFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; null means the bindings have already
   * been cleared.
   */
  private UserCenterFragment target;

  public UserCenterFragment_ViewBinding(UserCenterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing from source or
    // the view is not of the given class, so each layout id and field type must agree.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    target.memberinfo = Utils.findRequiredViewAsType(source, R.id.memberinfo, "field 'memberinfo'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", QMUIRadiusImageView.class);
    target.fanscount = Utils.findRequiredViewAsType(source, R.id.fanscount, "field 'fanscount'", TextView.class);
    target.guanzhucount = Utils.findRequiredViewAsType(source, R.id.guanzhucount, "field 'guanzhucount'", TextView.class);
    target.favedlink = Utils.findRequiredViewAsType(source, R.id.favedlink, "field 'favedlink'", TextView.class);
    target.btn_follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btn_follow'", QMUIRoundButton.class);
    target.userrole = Utils.findRequiredViewAsType(source, R.id.userrole, "field 'userrole'", TextView.class);
    target.userdesc = Utils.findRequiredViewAsType(source, R.id.userdesc, "field 'userdesc'", TextView.class);
    // The view is bound as the project's FixedScrollView, so the layout element with this id must
    // be that class or a subclass of it.
    target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", FixedScrollView.class);
    target.iconv = Utils.findRequiredViewAsType(source, R.id.iconv, "field 'iconv'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserCenterFragment target = this.target;
    // Makes unbind one-shot: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor needs a matching null here, so the fragment stops
    // holding views once they are released.
    target.mTopBar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.memberinfo = null;
    target.avatar = null;
    target.fanscount = null;
    target.guanzhucount = null;

    target.favedlink = null;
    target.btn_follow = null;

    target.userrole = null;
    target.userdesc = null;

    target.post_scorll = null;
    target.iconv=null;
  }
}
