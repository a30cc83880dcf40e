/*
 * Connects the four views of UsersListFragment to its fields by looking each one up by id in the
 * inflated layout, and clears those fields again on unbind.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class UsersListFragment_ViewBinding implements Unbinder {
    private UsersListFragment target;

    public UsersListFragment_ViewBinding(UsersListFragment target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has a
        // different type.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
        target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        UsersListFragment target = this.target;
        // A second unbind throws, because the target reference was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer holds
        // the fragment.
        this.target = null;

        target.mEmptyView = null;
        target.nodata = null;
        target.refreshLayout = null;
        target.mRecyclerView = null;
    }
}
