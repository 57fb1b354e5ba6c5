package com.pelrotia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;

import com.pelrotia.common.PrfUtils;

/** The app's edition: "personal" (the job seeker) or "tenant" (the company side). */
public class EditionUtils {

    public static String getCurrentEdition(Context context) {
        return PrfUtils.getPrfparams(context, "edition");
    }

    public static void setCurrentEdition(Context context, String edition) {
        PrfUtils.savePrfparams(context, "edition", edition);
    }

    /** Swaps to the other edition and reopens the current screen under it. */
    public static void switchEdition(Activity activity) {
        setCurrentEdition(activity, "tenant".equals(getCurrentEdition(activity)) ? "personal" : "tenant");
        activity.recreate();
    }

    /** Server text that may carry HTML markup, as display text; null shows as empty. */
    public static CharSequence fromString(String text) {
        return text == null ? "" : Html.fromHtml(text);
    }
}
