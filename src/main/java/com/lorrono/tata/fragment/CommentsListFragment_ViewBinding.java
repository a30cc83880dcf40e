package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

/**
 * Connects CommentsListFragment's view fields to the views of its layout. The constructor fills
 * the fields, and unbind clears them and this object's reference to the fragment.
 */
public class CommentsListFragment_ViewBinding implements Unbinder {
    private CommentsListFragment target;

    /**
     * Each lookup finds the id under source and casts it. A missing view or one of another type
     * throws, with the quoted field name in the message.
     */
    public CommentsListFragment_ViewBinding(CommentsListFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    }

    /**
     * Unbind can run only once, because target is cleared first and a second call throws.
     */
    @Override
    public void unbind() {
        CommentsListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the fragment from holding the old views after its view is
        // destroyed.
        target.mTopBar = null;
        target.mRecyclerView = null;
        target.refreshLayout = null;
        target.nodata = null;
        target.textTitle = null;
        target.mEmptyView = null;
    }
}
