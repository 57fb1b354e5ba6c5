/*
 * A dialog with a circular progress bar and an optional message. Setters may be called before the
 * dialog is created: they only store the value until onCreate has inflated the views, and onCreate
 * then applies the stored message, mode and progress.
 */
package com.rd.xpkuisdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

/**
 * Progress dialog，带消息
 */
public class LoadingProgressDialog extends Dialog {
    private TextView messageView;
    private CircleProgressBar progressBar;
    private String message;
    private boolean indeterminate;
    private int max;
    private int progress;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.dialog);
        max = 100;
        progress = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater l = LayoutInflater.from(getContext());
        View root = l.inflate(R.layout.xpk_progress_dialog, null);
        messageView = (TextView) root.findViewById(R.id.tvMessage);
        progressBar = (CircleProgressBar) root.findViewById(R.id.pbProgress);

        // The stored state is applied to the views just inflated, because setters called before
        // onCreate could only save it.
        setMessage(message);
        setContentView(root);

        setIndeterminate(indeterminate);
        // Progress is pushed to the bar only in determinate mode.
        if (!indeterminate) {
            setProgress(progress);
        }
        super.onCreate(savedInstanceState);
        // The window is centred after super.onCreate, and the change is applied through
        // onWindowAttributesChanged.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        onWindowAttributesChanged(layoutParams);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message hides the text view instead of showing a blank line.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * Sets the maximum value.
     */
    public void setMax(int max) {
        this.max = max;
        // Re-clamps the stored progress against the new max: lowering max from 100 to 50 with
        // progress 80 leaves progress at 50.
        setProgress(progress);
    }

    /**
     * Sets the proceed progress.
     */
    public void setProgress(int progress) {
        // Clamped to 0..max; with max 100, 150 becomes 100 and -5 becomes 0. The bar gets max
        // before progress so the value is never above its range.
        this.progress = Math.max(0, Math.min(max, progress));
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(this.progress);
        }
    }
}
