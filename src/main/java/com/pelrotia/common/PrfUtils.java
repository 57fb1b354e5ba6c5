/*
 * Reads and writes string entries of one private SharedPreferences file. Every getter goes through
 * getPrfparams and every setter through savePrfparams, so all keys, account fields included, share
 * the file named by NAME.
 */
package com.pelrotia.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file: the logged-in account and small saved lists. */
public class PrfUtils {
    private static final String NAME = "pelrotia_prefs";

    public static SharedPreferences getSharePreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getPrfparams(Context context, String key) {
        // A key that was never saved reads as the empty string, not null, so callers get "" for a
        // missing entry.
        return getSharePreferences(context).getString(key, "");
    }

    public static void savePrfparams(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread, so the value is stored before
        // the method returns.
        getSharePreferences(context).edit().putString(key, value).commit();
    }

    public static String getUserId(Context context) {
        return getPrfparams(context, "uid");
    }

    public static String getUserName(Context context) {
        return getPrfparams(context, "username");
    }

    public static String getPersonalUserHead(Context context) {
        return getPrfparams(context, "personal_userhead");
    }

    public static void setPersonalUserHead(Context context, String url) {
        savePrfparams(context, "personal_userhead", url);
    }

    public static String getPersonalUserName(Context context) {
        return getPrfparams(context, "personal_username");
    }

    public static void setPersonalUserName(Context context, String name) {
        savePrfparams(context, "personal_username", name);
    }
}
