/*
 * AlertDialog that shows the assess_result_dialog layout with pay, share and cancel buttons. Each
 * click first dismisses the dialog and then calls the matching ImpListener method when a listener
 * is set. The view is inflated and wired in the constructor but only attached in onCreate, and
 * tapping outside does not close it.
 */
package com.pelrotia.recruit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrotia.recruit.R;

public class AssessResultDialog extends AlertDialog {

    private LayoutInflater inflater;
    private View dialogView;
    /**
     * May stay null, in which case clicks only dismiss; it can be set at any time before a click.
     */
    private ImpListener impListener;


    public AssessResultDialog(Context context) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(inflater);
        this.setCanceledOnTouchOutside(false);

    }

    public void setImpListener(ImpListener impListener) {
        this.impListener = impListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the inflated view becomes the dialog's whole content.
        setContentView(dialogView);
    }

    private void initView(LayoutInflater inflater) {
        dialogView = inflater.inflate(R.layout.assess_result_dialog, null);
        dialogView.findViewById(R.id.btn_pay_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (impListener != null) {
                    impListener.payAction();
                }
            }
        });
        dialogView.findViewById(R.id.btn_share_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (impListener != null) {
                    impListener.shareAction();
                }
            }
        });
        dialogView.findViewById(R.id.btn_cancle_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (impListener != null) {
                    impListener.cacleAction();
                }
            }
        });

    }

    /**
     * Callbacks for the three buttons, each called after the dialog has been dismissed.
     */
    public interface ImpListener {
        void payAction();

        void shareAction();

        void cacleAction();
    }
}
