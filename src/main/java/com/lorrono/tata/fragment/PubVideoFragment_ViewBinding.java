/*
 * Binds the widgets of PubVideoFragment's inflated layout to the fragment's fields, and clears
 * them again. The constructor looks up each id in the source view and casts the view to the
 * field's type. findRequiredViewAsType stops with an error that names the field if a view is
 * absent or has another type. unbind() nulls the same fields, so the fragment keeps no views after
 * its layout is gone, and it may run only once per binding.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.lorrono.tata.R;

public class PubVideoFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind() has run, which is how a second call is detected.
     */
    private PubVideoFragment target;

    public PubVideoFragment_ViewBinding(PubVideoFragment target, View source) {
        this.target = target;

        // The quoted field name is used only in the error raised when the id is missing from the
        // layout.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.textCat = Utils.findRequiredViewAsType(source, R.id.textCat, "field 'textCat'", TextView.class);
        target.post_fileds = Utils.findRequiredViewAsType(source, R.id.post_fileds, "field 'post_fileds'", QMUIFloatLayout.class);
        target.imageAdd = Utils.findRequiredViewAsType(source, R.id.imageAdd, "field 'imageAdd'", QMUILinearLayout.class);
        target.usericon3 = Utils.findRequiredViewAsType(source, R.id.usericon3, "field 'usericon3'", LinearLayout.class);
        target.textImg = Utils.findRequiredViewAsType(source, R.id.textImg, "field 'textImg'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    }

    @Override
    public void unbind() {
        PubVideoFragment target = this.target;
        // A second unbind throws rather than doing nothing, because target was nulled by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.textCat = null;
        target.post_fileds = null;
        target.imageAdd = null;
        target.usericon3 = null;
        target.textImg = null;
        target.content = null;
        target.btn_submit = null;
    }
}
