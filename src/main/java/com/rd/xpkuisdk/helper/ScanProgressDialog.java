package com.rd.xpkuisdk.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shown while the quick scan looks for songs; when it finishes the music list loads again.
 */
public class ScanProgressDialog extends ProgressDialog {
    private Activity activity;
    private ScanCallback callback;

    public interface ScanCallback {
        void onScanFinished();

        void onRescan();
    }

    public ScanProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setMessage("正在扫描…");
        setCancelable(false);
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * The scan is over: closes on the main thread and tells the callback.
     */
    public void finish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (callback != null) {
                    callback.onScanFinished();
                    callback.onRescan();
                }
            }
        });
    }
}
