package com.pelrotia.recruit.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotia.recruit.R;

/**
 * The upload progress dialog (layout view_upload_dialog): what is being uploaded and how far,
 * in percent. Back doesn't close it; the uploader dismisses it when done.
 */
public class UploadDialog extends Dialog {
    private final TextView labelView, percentView;
    private final ProgressBar progressBar;

    public UploadDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.view_upload_dialog);
        setCancelable(false);
        labelView = (TextView) findViewById(R.id.upload_label);
        percentView = (TextView) findViewById(R.id.upload_percent);
        progressBar = (ProgressBar) findViewById(R.id.upload_progress);
    }

    public void setProgress(String label, int percent) {
        labelView.setText(label);
        percentView.setText(percent + "%");
        progressBar.setProgress(percent);
    }
}
