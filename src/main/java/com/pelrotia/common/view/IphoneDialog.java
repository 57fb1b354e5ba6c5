package com.pelrotia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.common.R;

/** The loading dialog: a spinner with an optional message. */
public class IphoneDialog extends Dialog {
    private final TextView messageView;

    public IphoneDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.view_iphone_dialog);
        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the dialog; cancelable decides whether Back closes it. */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }
}
