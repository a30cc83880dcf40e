/*
 * Binds the picker's top bar and float layout from the inflated root view. Each view is looked up
 * by id and cast, and the bind fails if a view is missing or has the wrong type. The unbind method
 * clears both fields and may run only once.
 */
package com.lorrono.tata.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lorrono.tata.R;

public class TouTiaoCatFragment_ViewBinding implements Unbinder {
    private TouTiaoCatFragment target;

    public TouTiaoCatFragment_ViewBinding(TouTiaoCatFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.row_cat = Utils.findRequiredViewAsType(source, R.id.row_cat, "field 'row_cat'", QMUIFloatLayout.class);
    }

    @Override
    public void unbind() {
        TouTiaoCatFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind call hit the exception above.
        this.target = null;

        target.mTopBar = null;
        target.row_cat = null;
    }
}
