/*
 * Parses a JSON object after cutting away any characters before the first '{' or '['; the response
 * handler reuses the same trimming.
 */
package com.rd.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectEx extends JSONObject {
    public JSONObjectEx(String json) throws JSONException {
        super(checkJsonStringStart(json));
    }

    public static String checkJsonStringStart(String json) {
        int nIndex;
        // Null or empty text is returned as is; non-empty text without any bracket comes back as
        // "".
        if (!TextUtils.isEmpty(json)) {
            nIndex = 0;
            while (nIndex < json.length()) {
                if (json.charAt(nIndex) == '{' || json.charAt(nIndex) == '[') {
                    break;
                }
                nIndex++;
            }
            if (nIndex > 0) {
                return json.substring(nIndex);
            }
        }
        return json;
    }
}
