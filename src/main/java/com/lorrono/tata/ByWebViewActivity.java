package com.lorrono.tata;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * In-app browser for the "url" extra, titled with the "title" extra. Callers always send "state"
 * 0, the plain page, so it is not read.
 */
public class ByWebViewActivity extends AppCompatActivity {
    /**
     * The last created instance. ClubDetialFragment finishes it on club_web_back.
     */
    public static ByWebViewActivity instance;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.fragment_container)
    LinearLayout fragment_container;
    private WebView mWebView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_bywebview);
        ButterKnife.bind(this);
        initTopBar();

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Callers often send an empty title; the page's own title is shown then.
                if (title == null || title.isEmpty()) {
                    mTopBar.setTitle(pageTitle);
                }
            }
        });
        fragment_container.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(url);
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            fragment_container.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
