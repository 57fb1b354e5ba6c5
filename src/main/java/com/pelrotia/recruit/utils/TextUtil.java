/*
 * Validates the login fields; each check returns a boolean and shows at most one toast.
 * formatAreaCode turns the area code label's text into the value sent.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrotia.recruit.R;

/** Checks of the account fields; each failure is told in a toast. */
public class TextUtil {

    /** The area code without its leading "+" ("+86" gives "86"). */
    public static String formatAreaCode(String areaCode) {
        return areaCode == null ? "" : areaCode.replace("+", "").trim();
    }

    public static boolean isAvailablePhone(Context context, String phone, boolean showTip) {
        // Empty is checked before the pattern: "" gives input_phone, "12ab" or "1234" gives
        // phone_invalid, and 5 to 15 digits pass with no toast.
        int error = TextUtils.isEmpty(phone) ? R.string.input_phone : !phone.matches("\\d{5,15}") ? R.string.phone_invalid : 0;
        if (error != 0 && showTip) Toast.makeText(context, context.getString(error), Toast.LENGTH_SHORT).show();
        return error == 0;
    }

    public static boolean isAvailablePwd(Context context, String password) {
        // The length must be 6 to 16 characters inclusive, with any characters allowed. Unlike the
        // phone check, this one has no flag to silence its toast.
        int error = TextUtils.isEmpty(password) ? R.string.input_password : password.length() < 6 || password.length() > 16 ? R.string.password_invalid : 0;
        if (error != 0) Toast.makeText(context, context.getString(error), Toast.LENGTH_SHORT).show();
        return error == 0;
    }
}
