package com.lorrono.tata.fragment;

import android.view.View;

import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.lorrono.tata.common.base.BaseFragment;
import com.lorrono.tata.view.QDWebView;

/**
 * The page of CommonHeaderActivity: the EXTRA_URL argument alone, under the activity's own top bar.
 */
public class WebExplorerFragment extends BaseFragment {
    private QDWebView mWebView;

    @Override
    protected View onCreateView() {
        mWebView = new QDWebView(getContext());
        // QMUIWebView accepts only a QMUIWebViewClient; it keeps links inside the view.
        mWebView.setWebViewClient(new QMUIWebViewClient(false, false));
        mWebView.loadUrl(getArguments().getString("EXTRA_URL"));
        return mWebView;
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
