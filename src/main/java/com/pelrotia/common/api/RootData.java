package com.pelrotia.common.api;

import org.json.JSONObject;

/** One reply's envelope {code, msg, data}; the JSON is null when the reply was no JSON at all. */
public class RootData {
    private final JSONObject json;

    public RootData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getCode() {
        return json == null ? -1 : json.optInt("code", -1);
    }

    public String getMsg() {
        return json == null ? null : json.optString("msg", null);
    }
}
