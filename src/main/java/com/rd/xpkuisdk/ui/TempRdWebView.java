/*
 * Wraps one WebView, with JavaScript on, in a pull-to-refresh layout: a pull reloads the page, and
 * the spinner is turned off once loading progress reaches 100. Page title and progress are passed
 * to optional listeners, which are read at each callback and so may be set at any time. The other
 * methods hand the call straight to the web view.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that is pulled down to reload its page, telling its page's title and loading
 * progress.
 */
public class TempRdWebView extends SwipeRefreshLayout {
    private WebView webView;
    private RdWebView.TitleListener titleListener;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgressChanged(int newProgress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TempRdWebView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps links loading in this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(newProgress);
                }
                // Progress 100 ends both a pull reload and any other load, so the spinner never
                // outlasts a load.
                if (newProgress == 100) {
                    setRefreshing(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    titleListener.onTitleChanged(title);
                }
            }
        });
        addView(webView);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public void setTitleListener(RdWebView.TitleListener listener) {
        titleListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Loads the page at this address.
     */
    public void load(Object url) {
        // String.valueOf turns a null into the text "null" rather than throwing.
        loadUrl(String.valueOf(url));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * The page calls js's methods under its interface's name, e.g. window.IJSTheme.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object js) {
        // The name the page sees is the simple name of the first interface the object's class
        // declares itself, e.g. IJSSinger; an object whose class declares none throws here.
        webView.addJavascriptInterface(js, js.getClass().getInterfaces()[0].getSimpleName());
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void destroy() {
        // After this the web view must not be used again.
        webView.destroy();
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }
}
