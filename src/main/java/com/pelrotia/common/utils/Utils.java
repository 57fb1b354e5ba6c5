package com.pelrotia.common.utils;

import android.content.Context;

import com.pelrotia.common.PrfUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Forgets the logged-in account: ids, token and password. The mobile and area code stay for the next login. */
    public static void clearUserInfo(Context context) {
        PrfUtils.getSharePreferences(context).edit().remove("uid").remove("token").remove("password")
                .remove("service_host").remove("app_property").remove("personal_userhead")
                .remove("personal_username").commit();
    }

    public static String dateFormat(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
