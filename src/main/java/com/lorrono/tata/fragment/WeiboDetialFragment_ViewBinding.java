/*
 * Fills the view fields of WeiboDetialFragment from a detail-page layout when constructed and
 * nulls them in unbind. Each field is looked up by its resource id and cast to the field's type,
 * so a missing id or a view of another type throws at bind time rather than later at use. unbind
 * drops the fragment reference first and then clears each field set in the constructor, so the
 * fragment holds no views afterwards.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.SampleVideo;
import com.lorrono.tata.view.IconView;
import com.youth.banner.Banner;

public class WeiboDetialFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private WeiboDetialFragment target;

  public WeiboDetialFragment_ViewBinding(WeiboDetialFragment target, View source) {
    this.target = target;

    // The quoted text only names the field in the error thrown when a lookup fails. Lookups run
    // top to bottom, so a failure leaves the earlier fields assigned and the later ones untouched.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", ScrollView.class);
    // Resource id and field name differ here, as they do for recyclerView, recyclerViewPost,
    // detail_player and tabSegment. Renaming a field or id means changing this line and its match
    // in unbind.
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    // The cast target is the RefreshLayout interface, so the view at this id must implement it
    // rather than extend a fixed class.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
    // Two separate RecyclerViews are bound, from recyclerView and recyclerViewPost. Swapping the
    // ids would still pass the cast and only show up as wrong content.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.post_images = Utils.findRequiredViewAsType(source, R.id.post_images, "field 'post_images'", QMUIFloatLayout.class);
    target.mrecyclerViewPost = Utils.findRequiredViewAsType(source, R.id.recyclerViewPost, "field 'mrecyclerViewPost'", RecyclerView.class);
    // This field and the other IconView fields must match the app's own view class; a plain
    // ImageView at the id would fail the cast.
    target.commenticon = Utils.findRequiredViewAsType(source, R.id.commenticon, "field 'commenticon'", IconView.class);
    target.collectionicon = Utils.findRequiredViewAsType(source, R.id.collectionicon, "field 'collectionicon'", IconView.class);
    target.shareicon = Utils.findRequiredViewAsType(source, R.id.shareicon, "field 'shareicon'", IconView.class);
    target.commenticons = Utils.findRequiredViewAsType(source, R.id.commenticons, "field 'commenticons'", LinearLayout.class);
    target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", LinearLayout.class);
    target.reply_filed = Utils.findRequiredViewAsType(source, R.id.reply_filed, "field 'reply_filed'", QMUIRoundButton.class);
    target.item_news_ad = Utils.findRequiredViewAsType(source, R.id.item_news_ad, "field 'item_news_ad'", LinearLayout.class);
    target.reward_video = Utils.findRequiredViewAsType(source, R.id.reward_video, "field 'reward_video'", LinearLayout.class);
    target.mask = Utils.findRequiredViewAsType(source, R.id.mask, "field 'mask'", LinearLayout.class);
    target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
    target.postc_id = Utils.findRequiredViewAsType(source, R.id.postc_id, "field 'postc_id'", TextView.class);
    // post_title2 must be an ExpandableTextView, unlike post_title, which takes any TextView.
    target.post_title2 = Utils.findRequiredViewAsType(source, R.id.post_title2, "field 'post_title2'", ExpandableTextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.viewcount = Utils.findRequiredViewAsType(source, R.id.viewcount, "field 'viewcount'", TextView.class);
    target.btn_follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btn_follow'", QMUIRoundButton.class);
    target.btn_watch = Utils.findRequiredViewAsType(source, R.id.btn_watch, "field 'btn_watch'", QMUIRoundButton.class);
    // logo needs the rounded QMUIRadiusImageView, while iconv further down accepts any ImageView.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", QMUIRadiusImageView.class);
    target.moreicon = Utils.findRequiredViewAsType(source, R.id.moreicon, "field 'moreicon'", IconView.class);
    target.collectioncount = Utils.findRequiredViewAsType(source, R.id.collectioncount, "field 'collectioncount'", TextView.class);
    target.commentount = Utils.findRequiredViewAsType(source, R.id.commentount, "field 'commentount'", TextView.class);
    target.favedount = Utils.findRequiredViewAsType(source, R.id.favedount, "field 'favedount'", TextView.class);
    target.favedicon = Utils.findRequiredViewAsType(source, R.id.favedicon, "field 'favedicon'", IconView.class);
    target.topcount = Utils.findRequiredViewAsType(source, R.id.topcount, "field 'topcount'", TextView.class);
    target.topicon = Utils.findRequiredViewAsType(source, R.id.topicon, "field 'topicon'", IconView.class);
    target.collectionicon2 = Utils.findRequiredViewAsType(source, R.id.collectionicon2, "field 'collectionicon2'", IconView.class);
    target.iconv = Utils.findRequiredViewAsType(source, R.id.iconv, "field 'iconv'", ImageView.class);
    target.comDiv = Utils.findRequiredViewAsType(source, R.id.comDiv, "field 'comDiv'", RelativeLayout.class);
    target.randDiv = Utils.findRequiredViewAsType(source, R.id.randDiv, "field 'randDiv'", RelativeLayout.class);
    target.btn_more = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btn_more'", QMUIRoundButton.class);
    target.textJubao = Utils.findRequiredViewAsType(source, R.id.textJubao, "field 'textJubao'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.collectiondiv = Utils.findRequiredViewAsType(source, R.id.collectiondiv, "field 'collectiondiv'", LinearLayout.class);
    target.favediv = Utils.findRequiredViewAsType(source, R.id.favediv, "field 'favediv'", LinearLayout.class);
    target.topdiv = Utils.findRequiredViewAsType(source, R.id.topdiv, "field 'topdiv'", LinearLayout.class);
    // The id uses an underscore while the field is camel case; the view must be the app's
    // SampleVideo class.
    target.detailPlayer = Utils.findRequiredViewAsType(source, R.id.detail_player, "field 'detailPlayer'", SampleVideo.class);
    // Adding a bound view means a lookup here and a matching null assignment in unbind, or the
    // view outlives the binding.
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
  }

  @Override
  public void unbind() {
    WeiboDetialFragment target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were assigned, covering each one the constructor set.
    target.mTopBar = null;
    target.post_scorll = null;
    target.mContentViewPager = null;
    target.refreshLayout = null;
    target.coment_reply = null;
    target.mRecyclerView = null;
    target.post_images = null;
    target.mrecyclerViewPost = null;
    target.commenticon = null;
    target.collectionicon = null;
    target.shareicon = null;
    target.commenticons = null;
    target.post_content = null;
    target.nodata = null;
    target.reply_filed = null;
    target.item_news_ad = null;
    target.reward_video = null;
    target.mask = null;
    target.post_title = null;
    target.postc_id = null;
    target.post_title2 = null;
    target.username = null;
    target.viewcount = null;
    target.btn_follow = null;
    target.btn_watch = null;
    target.logo = null;
    target.moreicon = null;
    target.collectioncount = null;
    target.commentount = null;
    target.favedount = null;
    target.favedicon = null;
    target.topcount = null;
    target.topicon = null;
    target.collectionicon2 = null;
    target.iconv = null;
    target.comDiv = null;
    target.randDiv = null;
    target.btn_more = null;
    target.textJubao = null;
    target.banner = null;
    target.collectiondiv = null;
    target.favediv = null;
    target.topdiv = null;
    target.detailPlayer = null;
    // After this the fragment's view fields are all null, so code that reaches them after unbind
    // gets a NullPointerException.
    target.mTabSegment = null;
  }
}
