/*
 * Response handler that delivers callbacks on the main looper and turns response bodies into JSON
 * values when they look like JSON.
 */
package com.rd.net;

import android.os.Looper;

import com.rd.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonHttpResHandler extends JsonHttpResponseHandler {

    public JsonHttpResHandler() {
		super(Looper.getMainLooper()); // deliver callbacks on the main looper
	}
    
    /**
     * Trims, drops leading junk, then tokenizes; plain text such as "ok" has no bracket, so the
     * stripped result "" is returned.
     */
    protected Object parseResponse(String responseBody) throws JSONException {
        Object result = null;
		responseBody = responseBody.trim();
		String strContent = JSONObjectEx.checkJsonStringStart(responseBody);
		if(strContent.startsWith("{")||strContent.startsWith("[")){
			JSONTokener tokener = new JSONTokener(strContent);
	        result = tokener.nextValue();
		}
        return result != null ? result : (Object)strContent;
    }

}
