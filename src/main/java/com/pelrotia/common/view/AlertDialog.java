package com.pelrotia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.common.R;

/**
 * The app's own message dialog (layout view_alertdialog): a title, a message or an input field,
 * and up to two buttons, each shown only once it is set. Built in a chain from builder().
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView, msgView, negButton, posButton;
    private EditText editText;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.view_alertdialog);
        titleView = (TextView) dialog.findViewById(R.id.txt_title);
        msgView = (TextView) dialog.findViewById(R.id.txt_msg);
        editText = (EditText) dialog.findViewById(R.id.et_msg);
        negButton = (TextView) dialog.findViewById(R.id.btn_neg);
        posButton = (TextView) dialog.findViewById(R.id.btn_pos);
        titleView.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        negButton.setVisibility(View.GONE);
        posButton.setVisibility(View.GONE);
        return this;
    }

    /** A dialog whose message is laid out with the given gravity (0: from the start). */
    public AlertDialog builder(int gravity) {
        builder();
        msgView.setGravity(gravity == 0 ? Gravity.START : gravity);
        return this;
    }

    /** A dialog for renaming or removing an item: a title, the input field and buttons. */
    public AlertDialog alertRemove() {
        return builder();
    }

    /** A dialog that offers the ways to a result (its two buttons). */
    public AlertDialog alertResult() {
        return builder();
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(CharSequence msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Shows the dialog's input field and hands it to the caller. */
    public EditText setEditer() {
        editText.setVisibility(View.VISIBLE);
        return editText;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(posButton, text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negButton, text, listener);
    }

    private AlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog hiddenButtons() {
        negButton.setVisibility(View.GONE);
        posButton.setVisibility(View.GONE);
        return this;
    }

    /** What cancelling the dialog (the back key) does. */
    public AlertDialog setCancle(final View.OnClickListener listener) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onClick(null);
            }
        });
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
