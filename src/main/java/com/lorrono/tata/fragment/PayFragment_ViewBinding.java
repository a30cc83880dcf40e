/*
 * ButterKnife binding for PayFragment. The constructor looks up each view by id in the given root
 * and assigns it to the matching field, and unbind sets those fields back to null.
 * findRequiredViewAsType puts the field description text into the exception it throws when a view
 * is missing or has the wrong type.
 */
package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorrono.tata.R;

public class PayFragment_ViewBinding implements Unbinder {
    private PayFragment target;

    @UiThread
    public PayFragment_ViewBinding(PayFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.post_scorll = Utils.findRequiredViewAsType(source, R.id.post_scorll, "field 'post_scorll'", ScrollView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.post_images = Utils.findRequiredViewAsType(source, R.id.post_images, "field 'post_images'", QMUIFloatLayout.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
        target.btncount = Utils.findRequiredViewAsType(source, R.id.btncount, "field 'btncount'", Button.class);
        target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
        target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
        target.vip_price = Utils.findRequiredViewAsType(source, R.id.vip_price, "field 'vip_price'", TextView.class);
        target.vip_oprice = Utils.findRequiredViewAsType(source, R.id.vip_oprice, "field 'vip_oprice'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.post_scorll = null;
        target.refreshLayout = null;
        target.post_images = null;
        target.btn_submit = null;
        target.btncount = null;
        target.post_content = null;
        target.post_title = null;
        target.vip_price = null;
        target.vip_oprice = null;
    }
}
