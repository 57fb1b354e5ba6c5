package com.pelrotia.common.network;

import android.content.Context;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.R;

/** Turns a server path into a full URL. */
public class ApiUtils {

    /** A path of the service host the login handed out (pref service_host). */
    public static String generatorUrl(Context context, String path) {
        return PrfUtils.getPrfparams(context, "service_host") + path;
    }

    /** A path of the login host, which serves login, register and validation codes. */
    public static String generatorLocalUrl(Context context, String path) {
        return context.getString(R.string.login_host) + path;
    }
}
