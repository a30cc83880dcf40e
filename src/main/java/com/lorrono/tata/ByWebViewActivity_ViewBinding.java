/*
 * Binds a ByWebViewActivity's top bar and fragment container to its fields, and nulls them again
 * on unbind. The one-argument constructor searches the window's decor view. Unbind works once; a
 * second call finds target null and throws.
 */
package com.lorrono.tata;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;


public class ByWebViewActivity_ViewBinding implements Unbinder {
    private ByWebViewActivity target;

    public ByWebViewActivity_ViewBinding(ByWebViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup fails at bind time if the layout lacks the id or the view is of another type, so
     * the ids and classes here must match the layout.
     */
    public ByWebViewActivity_ViewBinding(ByWebViewActivity target, View source) {
        this.target = target;

        // 必须与布局里的 @+id/topbar 严格匹配！
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);

        // 必须与布局里的 @+id/fragment_container 匹配
        target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ByWebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes a repeated unbind throw.
        this.target = null;

        target.mTopBar = null;
        target.fragment_container = null;
    }
}
