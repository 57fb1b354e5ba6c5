/*
 * Static helpers with no shared state: dp-to-pixel conversion, date parsing and formatting with
 * SimpleDateFormat in the default locale, list splitting, text checks, price formatting and
 * reading a stream into bytes. The parsing helpers fall back instead of throwing, returning 0, the
 * input text or an empty list.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static void clearUserInfo(Context context) {
        com.pelrotia.common.utils.Utils.clearUserInfo(context);
    }

    /**
     * Same result as dp2px.
     */
    public static int convertDipOrPx(Context context, int dip) {
        return dp2px(context, dip);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0,
        // giving 15; 3 dp is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** The date text in the pattern as epoch milliseconds; 0 when it does not parse. */
    public static long dateFormat(String date, String pattern) {
        try {
            // A null date or pattern, or text that does not parse, ends in the catch and returns
            // 0, which is also the epoch itself.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The date text re-written from one pattern to another; the text as it is when it does not parse. */
    public static String dateFormat(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public static String longToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    public static List<String> formatStringList(String separator, String text) {
        if (text == null || text.isEmpty()) return new ArrayList<String>();
        // The separator is quoted, so "." or "|" split literally. String.split drops trailing
        // empty strings, so "a,b," gives [a, b]. The result is a new ArrayList the caller may
        // change.
        return new ArrayList<String>(Arrays.asList(text.split(java.util.regex.Pattern.quote(separator))));
    }

    public static Drawable getImageDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /** The text's length in characters; 0 for none. */
    public static int getTextLength(String text) {
        return text == null ? 0 : text.length();
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isPhoneNum(String text) {
        // One optional leading "+" and then 5 to 15 digits; spaces or dashes fail.
        return text != null && text.matches("\\+?\\d{5,15}");
    }

    /** An amount with two decimals; the text as it is when it is no number. */
    public static String priceFormat01(String price) {
        try {
            // "3.456" gives "3.46"; DecimalFormat rounds half-even, and the decimal separator
            // follows the default locale.
            return new DecimalFormat("0.00").format(Double.parseDouble(price));
        } catch (Exception e) {
            return price;
        }
    }

    public static byte[] read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Reads until read returns 0 or -1. The stream is closed in every case, and after an
            // IOException the bytes read so far are returned.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();
    }
}
