/*
 * A JSONObject that first removes any characters before the first '{' or '[', then parses the
 * rest.
 */
package com.rd.aliossuploader;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectEx extends JSONObject
{
	public JSONObjectEx(String json) throws JSONException
	{
		super(checkJsonStringStart(json));// 去除json前面的乱码
	}

	public static String checkJsonStringStart(String json)
	{
		if (!TextUtils.isEmpty(json))
		{
			int nIndex;
			for (nIndex = 0; nIndex < json.length(); nIndex++)
				if (('{' == json.charAt(nIndex)) || ('[' == json.charAt(nIndex)))
					break;
			// For example, "xx[1]" becomes "[1]"; input that already starts with a bracket, and
			// null or empty input, pass through unchanged.
			if (nIndex > 0)
				json = json.substring(nIndex);
		}
		return json;
	}
}
