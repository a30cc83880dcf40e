/*
 * Binds the detail screen's views to the fields of a ToutiaoDetialFragment and releases them
 * again. The constructor looks up each field's view by ID under the given root view, checks its
 * type and stores it straight into the fragment. unbind clears this binder's reference and then
 * every field it set, so the fragment stops holding views after they are released. The object is
 * one-shot: after unbind it cannot bind again.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.SampleVideo;
import com.lorrono.tata.view.IconView;

/**
 * Implements Unbinder so the fragment can keep this object and call unbind when its views go away.
 */
public class ToutiaoDetialFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment that was bound; it is non-null from construction until the first unbind,
   * and that null is how a repeated unbind is detected.
   */
  private ToutiaoDetialFragment target;

  /**
   * Looks up every view under source by its R.id and assigns it to the matching field of target.
   */
  public ToutiaoDetialFragment_ViewBinding(ToutiaoDetialFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the ID is missing from source,
    // naming the field through the quoted description. It also throws when the view cannot be cast
    // to the given class, so a layout change that drops or retypes one of these views fails here
    // at bind time.
    target.reward_video = Utils.findRequiredViewAsType(source, R.id.reward_video, "field 'reward_video'", LinearLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", ScrollView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
    target.recyclerViewRelate = Utils.findRequiredViewAsType(source, R.id.recyclerViewRelate, "field 'recyclerViewRelate'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mWebViewContainer'", QMUIWebViewContainer.class);
    target.commenticon = Utils.findRequiredViewAsType(source, R.id.commenticon, "field 'commenticon'", IconView.class);
    target.collectionicon = Utils.findRequiredViewAsType(source, R.id.collectionicon, "field 'collectionicon'", IconView.class);
    target.shareicon = Utils.findRequiredViewAsType(source, R.id.shareicon, "field 'shareicon'", IconView.class);
    target.commenticons = Utils.findRequiredViewAsType(source, R.id.commenticons, "field 'commenticons'", LinearLayout.class);
    target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", LinearLayout.class);
    target.reply_filed = Utils.findRequiredViewAsType(source, R.id.reply_filed, "field 'reply_filed'", QMUIRoundButton.class);
    target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.viewcount = Utils.findRequiredViewAsType(source, R.id.viewcount, "field 'viewcount'", TextView.class);
    target.btn_follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btn_follow'", QMUIRoundButton.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", QMUIRadiusImageView.class);
    target.moreicon = Utils.findRequiredViewAsType(source, R.id.moreicon, "field 'moreicon'", IconView.class);
    target.collectioncount = Utils.findRequiredViewAsType(source, R.id.collectioncount, "field 'collectioncount'", TextView.class);
    target.commentount = Utils.findRequiredViewAsType(source, R.id.commentount, "field 'commentount'", TextView.class);
    target.favedount = Utils.findRequiredViewAsType(source, R.id.favedount, "field 'favedount'", TextView.class);
    target.favedicon = Utils.findRequiredViewAsType(source, R.id.favedicon, "field 'favedicon'", IconView.class);
    target.collectionicon2 = Utils.findRequiredViewAsType(source, R.id.collectionicon2, "field 'collectionicon2'", IconView.class);
    target.iconv = Utils.findRequiredViewAsType(source, R.id.iconv, "field 'iconv'", ImageView.class);
    target.collectiondiv = Utils.findRequiredViewAsType(source, R.id.collectiondiv, "field 'collectiondiv'", LinearLayout.class);
    target.favediv = Utils.findRequiredViewAsType(source, R.id.favediv, "field 'favediv'", LinearLayout.class);
    target.item_news_ad = Utils.findRequiredViewAsType(source, R.id.item_news_ad, "field 'item_news_ad'", LinearLayout.class);
    // The detail_player view is stored in the detailPlayer field, so the ID and the field name
    // differ here; both sides must be changed together.
    target.detailPlayer = Utils.findRequiredViewAsType(source, R.id.detail_player, "field 'detailPlayer'", SampleVideo.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
  }

  /**
   * Must run at most once per binder; the fields are cleared on the fragment itself, so any code
   * still reading them afterwards sees null.
   */
  @Override
  public void unbind() {
    ToutiaoDetialFragment target = this.target;
    // A second call finds target already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the check above catches every later call.
    this.target = null;

    // Each field set in the constructor is set back to null here so the fragment no longer holds
    // views that have been released.
    target.reward_video = null;
    target.mTopBar = null;
    target.post_scorll = null;
    target.refreshLayout = null;
    target.coment_reply = null;
    target.recyclerViewRelate = null;
    target.mRecyclerView = null;
    target.mWebViewContainer = null;
    target.commenticon = null;
    target.collectionicon = null;
    target.shareicon = null;
    target.commenticons = null;
    target.post_content = null;
    target.nodata = null;
    target.reply_filed = null;
    target.post_title = null;
    target.username = null;
    target.viewcount = null;
    target.btn_follow = null;
    target.logo = null;
    target.moreicon = null;
    target.collectioncount = null;
    target.commentount = null;
    target.favedount = null;
    target.favedicon = null;
    target.collectionicon2 = null;
    target.iconv = null;
    target.collectiondiv = null;
    target.favediv = null;
    target.item_news_ad = null;
    target.detailPlayer = null;
    target.mTabSegment = null;
  }
}
