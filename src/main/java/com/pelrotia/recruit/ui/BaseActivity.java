package com.pelrotia.recruit.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.view.IphoneDialog;
import com.pelrotia.recruit.R;

/**
 * Base of the app's screens: sets the layout from getContentView, runs the shared title bar
 * (btn_back closes the screen, android.R.id.title shows the title, tv_right is the right-hand
 * action), the loading dialog and the inline loading panel (R.id.loading). Clicks of the title bar
 * come to onClick; subclasses hand the ids they don't handle to super.onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private IphoneDialog loadingDialog;

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        View back = findViewById(R.id.btn_back);
        if (back != null) back.setOnClickListener(this);
    }

    public ApplicationProxy getApplicationProxy() {
        return (ApplicationProxy) getApplication();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View titleView = findViewById(android.R.id.title);
        if (titleView instanceof TextView) ((TextView) titleView).setText(title);
    }

    /** Shows the right-hand text action of the title bar; its clicks come to onClick. */
    public TextView initRightTv(String text) {
        TextView right = (TextView) findViewById(R.id.tv_right);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        return right;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(Context context, String msg) {
        showLoadingDialog(context, msg, true);
    }

    public void showLoadingDialog(Context context, String msg, boolean cancelable) {
        if (loadingDialog == null) loadingDialog = new IphoneDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.show(cancelable);
    }

    public void dismisLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Puts the loading panel in place of the content: a spinner while loading, else the message
     * (an empty list, an error).
     */
    public void showDialog(View content, View loadingLayout, String msg, boolean loading) {
        showPanel(content, loadingLayout, msg, loading);
    }

    public void dismisDialog(View content, View loadingLayout) {
        loadingLayout.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    static void showPanel(View content, View loadingLayout, String msg, boolean loading) {
        if (content != loadingLayout) content.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.loading_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        TextView msgView = (TextView) loadingLayout.findViewById(R.id.loading_msg);
        msgView.setText(msg);
        msgView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
