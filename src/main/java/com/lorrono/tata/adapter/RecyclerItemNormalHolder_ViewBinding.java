/*
 * Connects RecyclerItemNormalHolder's view fields to the views of an item layout by id, and clears
 * them again on unbind. The constructor fills all twelve fields. unbind nulls the same twelve
 * fields and drops the target, so it can succeed only once.
 */
package com.lorrono.tata.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;
import com.lorrono.tata.common.view.SampleCoverVideo;
import com.lorrono.tata.view.IconView;

public class RecyclerItemNormalHolder_ViewBinding implements Unbinder {
  private RecyclerItemNormalHolder target;

  /**
   * Each lookup throws with a message naming the field if the id is missing or the view has a
   * different type. A layout without any one of these views therefore cannot be bound.
   */
  public RecyclerItemNormalHolder_ViewBinding(RecyclerItemNormalHolder target, View view) {
    this.target = target;

    target.gsyVideoPlayer = Utils.findRequiredViewAsType(view, R.id.video_item_player, "field 'gsyVideoPlayer'", SampleCoverVideo.class);
    target.btn_follow = Utils.findRequiredViewAsType(view, R.id.btn_follow, "field 'btn_follow'", QMUIRoundButton.class);
    target.logo = Utils.findRequiredViewAsType(view, R.id.logo, "field 'logo'", QMUIRadiusImageView.class);
    target.username = Utils.findRequiredViewAsType(view, R.id.username, "field 'username'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(view, R.id.desc, "field 'desc'", TextView.class);
    target.collectioncount = Utils.findRequiredViewAsType(view, R.id.collectioncount, "field 'collectioncount'", TextView.class);
    target.commentount = Utils.findRequiredViewAsType(view, R.id.commentount, "field 'commentount'", TextView.class);
    target.favedount = Utils.findRequiredViewAsType(view, R.id.favedount, "field 'favedount'", TextView.class);
    target.favedicon = Utils.findRequiredViewAsType(view, R.id.favedicon, "field 'favedicon'", IconView.class);
    target.collectionicon = Utils.findRequiredViewAsType(view, R.id.collectionicon, "field 'collectionicon'", IconView.class);
    target.commenticon = Utils.findRequiredViewAsType(view, R.id.commenticon, "field 'commenticon'", IconView.class);
    target.iconv = Utils.findRequiredViewAsType(view, R.id.iconv, "field 'iconv'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Dropping target before clearing the fields makes any second unbind throw
    // IllegalStateException.
    RecyclerItemNormalHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the holder's view fields are null, so neither onBind nor its player can be used
    // on it.
    target.gsyVideoPlayer = null;
    target.btn_follow = null;
    target.logo = null;
    target.username = null;
    target.desc = null;
    target.collectioncount = null;
    target.commentount = null;
    target.favedount = null;
    target.favedicon = null;
    target.collectionicon = null;
    target.commenticon = null;
    target.iconv = null;
  }
}
