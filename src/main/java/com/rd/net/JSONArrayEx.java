/*
 * Parses a JSON array from text that may carry stray characters before its first '{' or '['.
 */
package com.rd.net;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayEx extends JSONArray {
    public JSONArrayEx(String json) throws JSONException {
        super(checkJsonStringStart(json));
    }

    /**
     * Example: "xx[1,2]" becomes "[1,2]"; text with no bracket becomes "", and null throws.
     */
    public static String checkJsonStringStart(String json) {
        int nIndex = 0;
        while (nIndex < json.length()) {
            if (json.charAt(nIndex) == '{' || json.charAt(nIndex) == '[') {
                break;
            }
            nIndex++;
        }
        if (nIndex > 0) {
            return json.substring(nIndex);
        }
        return json;
    }
}
