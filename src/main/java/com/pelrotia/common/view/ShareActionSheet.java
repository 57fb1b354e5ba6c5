/*
 * Builds a bottom sheet dialog whose two factories differ only in whether the SMS row is visible.
 * Every button, cancel included, dismisses the sheet first. The clicked view's id then picks one
 * of the four listener methods, and cancel calls none. The listener is held for the dialog's life
 * and is called without a null check.
 */
package com.pelrotia.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.common.R;

/**
 * The share sheet at the bottom of the screen (layout view_share_sheet): SMS, WeChat friend,
 * WeChat moments and Weibo, then cancel. A tap closes the sheet and calls the listener's action
 * for the way chosen. getInstanceGoneMsg leaves out SMS.
 */
public class ShareActionSheet extends Dialog implements View.OnClickListener {

    public interface IListener {
        void msmAction();

        void wetchAction();

        void friendAction();

        void sinaAction();
    }

    private final IListener listener;

    /**
     * Private, so instances come only from the two factories below.
     */
    private ShareActionSheet(Activity activity, IListener listener, boolean msgVisible) {
        super(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.view_share_sheet);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap outside the sheet cancels it as well.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.share_msm).setVisibility(msgVisible ? View.VISIBLE : View.GONE);
        // The hidden SMS row gets the click listener too, but a GONE view receives no taps.
        for (int id : new int[]{R.id.share_msm, R.id.share_wechat, R.id.share_friend, R.id.share_sina, R.id.share_cancel}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public static ShareActionSheet getInstance(Activity activity, IListener listener) {
        return new ShareActionSheet(activity, listener, true);
    }

    public static ShareActionSheet getInstanceGoneMsg(Activity activity, IListener listener) {
        return new ShareActionSheet(activity, listener, false);
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed for every id before the listener runs; share_cancel matches no
        // branch, so it only closes.
        dismiss();
        int id = v.getId();
        if (id == R.id.share_msm) {
            listener.msmAction();
        } else if (id == R.id.share_wechat) {
            listener.wetchAction();
        } else if (id == R.id.share_friend) {
            listener.friendAction();
        } else if (id == R.id.share_sina) {
            listener.sinaAction();
        }
    }
}
