package com.lorrono.tata.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.lorrono.tata.R;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.view.QDWebView;

/**
 * A web page: the EXTRA_URL argument under a top bar titled with EXTRA_TITLE. Opened from the
 * settings rows and MainActivity.createWebExplorerIntent, and as CommonHeaderActivity's page (named
 * WebExplorerFragment there), where the activity's own top bar carries the title.
 */
public class QDWebExplorerFragment extends BaseFragment {
    private QDWebView mWebView;

    @Override
    protected View onCreateView() {
        Bundle arguments = getArguments();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Keeps the top bar below the status bar, as the layout-based screens do.
        root.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        if (getActivity() instanceof QMUIFragmentActivity) {
            QMUITopBarLayout topBar = new QMUITopBarLayout(getContext());
            topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBackStack();
                }
            });
            topBar.setTitle(arguments.getString("EXTRA_TITLE"));
            root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_topbar_height)));
        }

        mWebView = new QDWebView(getContext());
        // QMUIWebView accepts only a QMUIWebViewClient; it keeps links inside the view.
        mWebView.setWebViewClient(new QMUIWebViewClient(false, false));
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mWebView.loadUrl(arguments.getString("EXTRA_URL"));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
