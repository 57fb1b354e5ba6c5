/*
 * Wraps a TempRdWebView in a vertical LinearLayout with a thin progress bar on top, and forwards
 * page, history, lifecycle and refresh calls to the web view unchanged. Each constructor runs
 * initViews, so the web view exists before any forwarding method is called. Page progress from the
 * web view's listener fills the bar, hides it at 100 and shows it again for any lower value.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rd.xpkuisdk.R;

public class RdWebView extends LinearLayout {

    private TempRdWebView webView;
    private ProgressBar progressBar;


    @SuppressLint("NewApi")
    public RdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public RdWebView(Context context) {
        super(context);
        initViews();
    }


    public void setTitleListener(TitleListener titleListener) {
        webView.setTitleListener(titleListener);
    }

    public void load(Object object) {
        webView.load(object);
    }

    public void reload() {
        webView.reload();
    }

    public void goBack() {
        webView.goBack();

    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void goForward() {
        webView.goForward();
    }

    public void setRefreshing(boolean isRefreshing) {
        webView.setRefreshing(isRefreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        webView.setOnRefreshListener(listener);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void addJsInterface(Object js) {
        webView.addJsInterface(js);
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void destroy() {
        webView.destroy();
    }

    public void pause() {
        webView.pause();
    }

    public void resume() {
        webView.resume();
    }

    /**
     * Pulling the page down reloads it only while enabled.
     */
    public void setRefreshEnabled(boolean enabled) {
        webView.setEnabled(enabled);
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    private void initViews() {

        setOrientation(VERTICAL);
        // Uses the download_progressbar_style style and a horizontal progress drawable, on a 0 to
        // 100 scale that matches the reported progress.
        progressBar = new ProgressBar(getContext(), null, 0, R.style.download_progressbar_style);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webprogress_horizontal));
        // Full width and a fixed 4 px height.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Added before the web view, so it sits at the top of the vertical layout.
        addView(progressBar);
        webView = new TempRdWebView(getContext());
        webView.setProgressListener(new TempRdWebView.ProgressListener() {

            @Override
            public void onProgressChanged(int newProgress) {
                progressBar.setProgress(newProgress);
                // When loading is done the bar is removed from layout; a later progress value
                // below 100 makes it visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
            }
        });
        addView(webView);
    }

}
