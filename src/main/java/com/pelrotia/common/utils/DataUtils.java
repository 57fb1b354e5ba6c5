/*
 * Formats epoch milliseconds with a given SimpleDateFormat pattern in the device's default locale.
 */
package com.pelrotia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    public static String dateFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
