/*
 * Looks up eleven views by id inside the root passed to the constructor and stores each one, cast
 * to its declared type, in the matching field of a SmallVideoCommentsFragment; unbind sets the
 * same eleven fields back to null.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class SmallVideoCommentsFragment_ViewBinding implements Unbinder {
  private SmallVideoCommentsFragment target;

  @UiThread
  public SmallVideoCommentsFragment_ViewBinding(SmallVideoCommentsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view found is not of the given
    // class, so the layout must hold all eleven ids with these types; the quoted field name is
    // used in that error message.
    target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", ScrollView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
    // The field is named mRecyclerView while the id is recyclerView; the id, not the field name,
    // decides which view is found.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.closeicon = Utils.findRequiredViewAsType(source, R.id.closeicon, "field 'closeicon'", IconView.class);
    target.layout_for_test = Utils.findRequiredViewAsType(source, R.id.layout_for_test, "field 'layout_for_test'", QMUILinearLayout.class);
    target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", LinearLayout.class);
    target.reply_filed = Utils.findRequiredViewAsType(source, R.id.reply_filed, "field 'reply_filed'", QMUIRoundButton.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
  }

  @Override
  public void unbind() {
    SmallVideoCommentsFragment target = this.target;
    // Only one unbind is allowed per binding: target is nulled just below, so a repeated call
    // finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views of the layout it was bound
    // to.
    target.post_scorll = null;
    target.refreshLayout = null;
    target.coment_reply = null;
    target.mRecyclerView = null;
    target.content = null;
    target.closeicon = null;
    target.layout_for_test = null;
    target.post_content = null;
    target.nodata = null;
    target.reply_filed = null;
    target.mTabSegment = null;
  }
}
