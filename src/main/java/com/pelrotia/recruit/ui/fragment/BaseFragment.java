/*
 * Gives the app's fragments a template. On each view creation, onCreateView inflates the layout
 * from initLayoutId, then calls initView, initData and initEvent in that order. Subclasses must
 * also answer onBackPressed. The base also exposes the application as an ApplicationProxy and
 * keeps one loading dialog per fragment, created when first needed.
 */
package com.pelrotia.recruit.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.view.IphoneDialog;

/**
 * Base of the app's fragments: inflates initLayoutId, then runs initView, initData and initEvent in
 * that order. onBackPressed lets the host ask whether the fragment used Back itself.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private IphoneDialog loadingDialog;

    protected abstract int initLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(initLayoutId(), container, false);
        // initView runs first so that initData and initEvent can use the views it looked up.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    public ApplicationProxy getApplicationProxy() {
        // Casts the Application, so the app's Application class must implement ApplicationProxy.
        // The fragment must be attached, as getActivity is null otherwise.
        return (ApplicationProxy) getActivity().getApplication();
    }

    public void showLoadingDialog(Context context, String msg) {
        // The dialog is built once, with the first context passed, and reused; later calls only
        // change its message.
        if (loadingDialog == null) loadingDialog = new IphoneDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.show(true);
    }

    public void dismisLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
