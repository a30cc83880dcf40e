/*
 * Fills CommentsReplyFragment's view fields from its layout and clears them again. The views cover
 * the scrolling comment header (avatar, author, expandable content, time and the like count with
 * its icon), the reply list with its refresh layout, the reply button and the top bar. Each view
 * is looked up by its id under the source view.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;
import com.lorrono.tata.view.IconView;

public class CommentsReplyFragment_ViewBinding implements Unbinder {
    private CommentsReplyFragment target;

    /**
     * Source must be the inflated root that holds every one of these ids; the first one missing
     * stops the constructor with an exception.
     */
    public CommentsReplyFragment_ViewBinding(CommentsReplyFragment target, View source) {
        this.target = target;

        // Field names such as post_scorll, reply_filed and coment_reply match their layout ids
        // exactly, so renaming one side means renaming the other.
        target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", ScrollView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", QMUIRadiusImageView.class);
        target.comment_author = Utils.findRequiredViewAsType(source, R.id.comment_author, "field 'comment_author'", TextView.class);
        // Typed as the library's ExpandableTextView, so the layout must use that class or the cast
        // check fails.
        target.comment_content = Utils.findRequiredViewAsType(source, R.id.comment_content, "field 'comment_content'", ExpandableTextView.class);
        target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.reply_filed = Utils.findRequiredViewAsType(source, R.id.reply_filed, "field 'reply_filed'", QMUIRoundButton.class);
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        target.voter_count = Utils.findRequiredViewAsType(source, R.id.voter_count, "field 'voter_count'", TextView.class);
        // voter_icon must be the app's IconView, not a plain TextView or ImageView.
        target.voter_icon = Utils.findRequiredViewAsType(source, R.id.voter_icon, "field 'voter_icon'", IconView.class);
        target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
        target.laud = Utils.findRequiredViewAsType(source, R.id.laud, "field 'laud'", LinearLayout.class);
    }

    /**
     * After unbind the fragment's fields are null, so code that runs later, such as a late network
     * callback, must not touch them.
     */
    @Override
    public void unbind() {
        CommentsReplyFragment target = this.target;
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.post_scorll = null;
        target.avatar = null;
        target.comment_author = null;
        target.comment_content = null;
        target.datetime = null;
        target.refreshLayout = null;
        target.mRecyclerView = null;
        target.reply_filed = null;
        target.mTopBar = null;
        target.textTitle = null;
        target.voter_count = null;
        target.voter_icon = null;
        target.coment_reply = null;
        target.laud = null;
    }
}
