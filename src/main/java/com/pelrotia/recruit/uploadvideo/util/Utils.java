package com.pelrotia.recruit.uploadvideo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

public class Utils {

	/** System UI visibility flags (navigation hiding) came with Ice Cream Sandwich. */
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** The activity's whole window content, whose system UI visibility the player sets. */
	public static View getRootView(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
