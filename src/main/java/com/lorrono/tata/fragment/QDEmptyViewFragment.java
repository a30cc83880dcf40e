package com.lorrono.tata.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.lorrono.tata.common.base.BaseFragment;

/**
 * An empty page for the pager positions and frames that have no screen.
 */
public class QDEmptyViewFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        return new FrameLayout(getContext());
    }
}
