/*
 * Pairs a name with an Android Drawable.
 */
package com.pelrotia.common.api;

import android.graphics.drawable.Drawable;

public class ItemInfo extends AbsApiData{
	public String name;
	public Drawable drawable;
}
