/*
 * Shows the page at the intent's data URL in a WebView with JavaScript on, titled from the "title"
 * extra. Back and the toolbar back button step through the page history before leaving the screen.
 */
package com.pelrotia.recruit.ui.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

/** Shows a web page: the URL is the intent's data, the "title" extra the title. */
public class WebActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    /** Back goes back in the page's history first. */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar back button goes through onBackPressed, so it also steps back through the
        // page history first.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else {
            super.onClick(v);
        }
    }
}
