/*
 * Connects the fragment's view fields to views in the inflated layout by ID, and clears them again
 * on unbind. Each field is looked up as a required view of its declared type.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.lorrono.tata.R;

/**
 * The target reference is held only between construction and unbind.
 */
public class ClubDetialFragment_ViewBinding implements Unbinder {
  private ClubDetialFragment target;

  /**
   * findRequiredViewAsType fails when an ID is missing from the layout or has the wrong view type,
   * so every ID listed must exist in the inflated layout.
   */
  public ClubDetialFragment_ViewBinding(ClubDetialFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", QMUIRadiusImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.textFee = Utils.findRequiredViewAsType(source, R.id.textFee, "field 'textFee'", TextView.class);
    target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.item_activity = Utils.findRequiredViewAsType(source, R.id.item_activity, "field 'item_activity'", LinearLayout.class);
    target.btn_copy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'btn_copy'", QMUIRoundButton.class);
    target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mWebViewContainer'", QMUIWebViewContainer.class);
    target.btn_baoming = Utils.findRequiredViewAsType(source, R.id.btn_baoming, "field 'btn_baoming'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    ClubDetialFragment target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.logo = null;
    target.name = null;
    target.date = null;
    target.textFee = null;
    target.post_title = null;
    target.title = null;
    target.title1 = null;
    target.item_activity = null;
    target.btn_copy = null;
    target.mWebViewContainer = null;
    target.btn_baoming = null;
  }
}
