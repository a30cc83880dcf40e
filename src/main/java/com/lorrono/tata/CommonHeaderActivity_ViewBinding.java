/*
 * Fills a CommonHeaderActivity's top bar, fragment container and content view pager from views
 * found under a root view. The ids and types match its @BindView fields. unbind nulls the same
 * three fields and can only be called once.
 */
package com.lorrono.tata;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

public class CommonHeaderActivity_ViewBinding implements Unbinder {
    private CommonHeaderActivity target;

    public CommonHeaderActivity_ViewBinding(CommonHeaderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Any of the three lookups fails at bind time if the id is absent or the view has a different
     * class. The pager lookup must stay here, because initPagers uses the pager right after
     * binding.
     */
    public CommonHeaderActivity_ViewBinding(CommonHeaderActivity target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar,
                "field 'mTopBar'", QMUITopBarLayout.class);
        target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container,
                "field 'fragment_container'", LinearLayout.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager,
                "field 'mContentViewPager'", QMUIViewPager.class);
    }

    @Override
    public void unbind() {
        CommonHeaderActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.fragment_container = null;
        target.mContentViewPager = null;
    }
}
