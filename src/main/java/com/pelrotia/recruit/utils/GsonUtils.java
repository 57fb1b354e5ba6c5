/*
 * Turns a JSON string into a list whose element type comes from a Gson TypeToken.
 */
package com.pelrotia.recruit.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtils {
	public static List getListObjectFromJSON(String jsonStr,TypeToken typeToken) {
		Gson gson = new Gson();
		// The result is a raw List, so its element type is whatever the token describes and
		// callers cast unchecked.
		return gson.fromJson(jsonStr, typeToken.getType());

	}

}
