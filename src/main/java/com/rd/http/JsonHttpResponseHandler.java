/*
 * Handles only the success path of AsyncHttpResponseHandler. The body is trimmed and parsed with
 * JSONTokener, and the parsed value is routed by its type to the JSONObject or JSONArray onSuccess
 * overload. A parse error, or any other top-level value such as a bare string, number or boolean,
 * goes to onFailure instead, on the same thread the success callback would have used.
 */
package com.rd.http;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the reply as JSON and passes a JSONObject to onSuccess(int, JSONObject); a reply that is
 * not JSON goes to onFailure.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public JsonHttpResponseHandler() {
        super();
    }

    public JsonHttpResponseHandler(Looper looper) {
        super(looper);
    }

    public void onSuccess(int statusCode, JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONArray response) {
    }

    @Override
    protected void handleSuccessMessage(int statusCode, String responseBody) {
        try {
            handleSuccessJsonMessage(statusCode, parseResponse(responseBody));
        } catch (JSONException e) {
            // Parse errors go through handleFailureMessage rather than straight to onFailure, so a
            // subclass that overrides the failure hook sees them too.
            handleFailureMessage(e, responseBody);
        }
    }

    protected void handleSuccessJsonMessage(int statusCode, Object jsonResponse) {
        if (jsonResponse instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) jsonResponse);
        } else if (jsonResponse instanceof JSONArray) {
            onSuccess(statusCode, (JSONArray) jsonResponse);
        } else {
            // For example, a body of "42" parses to an Integer, so this calls onFailure with
            // "Unexpected type 42" and content "42".
            onFailure(new JSONException("Unexpected type " + jsonResponse), String.valueOf(jsonResponse));
        }
    }

    protected Object parseResponse(String responseBody) throws JSONException {
        // nextValue reads only the first value, so text after it is not checked; an empty body
        // throws JSONException.
        return new JSONTokener(responseBody.trim()).nextValue();
    }
}
