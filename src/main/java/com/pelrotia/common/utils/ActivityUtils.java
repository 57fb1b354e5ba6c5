package com.pelrotia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelrotia.common.R;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;

public class ActivityUtils {

    /** The reply code of a request whose session was replaced by a login elsewhere. */
    public static final int CODE_OFFLINE = 401;
    /** The action of the offline notice. */
    public static final String ACTION_OFFLINE = "com.pelrotia.intent.action.OFFLINE";
    /** The action of the payment screen. */
    public static final String ACTION_PAY = "com.pelrotia.intent.action.PAY";

    /**
     * Decides whether a reply is usable: it must be JSON with code 200. Otherwise, when showMsg is
     * set, the server's message (or a network error) is shown as a toast. A reply that says the
     * account logged in elsewhere opens the offline notice (LogoutActivity) instead.
     */
    public static boolean prehandleNetworkData(Context context, Object listener, int callbackId, NetworkPath path, RootData rootData, boolean showMsg) {
        if (rootData != null && rootData.getJson() != null && rootData.getCode() == 200) {
            return true;
        }
        if (rootData != null && rootData.getCode() == CODE_OFFLINE) {
            Intent intent = new Intent(ACTION_OFFLINE).setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (showMsg) {
            String msg = rootData == null || rootData.getJson() == null ? context.getString(R.string.network_error) : rootData.getMsg();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Opens the payment screen for an order with request code 200. A paid order comes back as
     * RESULT_OK with "paymentmethod" 1 balance / 2 Alipay / 3 WeChat. paymentMethod preselects a
     * way (-1: none); userType is 1 for a tenant, 2 for a person.
     */
    public static void toPay(Context context, String orderId, String orderName, String amount, String orderType, int paymentMethod, int userType) {
        Intent intent = new Intent(ACTION_PAY).setPackage(context.getPackageName());
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_name", orderName);
        intent.putExtra("amount", amount);
        intent.putExtra("order_type", orderType);
        intent.putExtra("paymentmethod", paymentMethod);
        intent.putExtra("userType", userType);
        ((Activity) context).startActivityForResult(intent, 200);
    }
}
