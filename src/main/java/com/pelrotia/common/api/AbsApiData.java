package com.pelrotia.common.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the server's beans: JsonDataFactory fills the public fields by name and keeps the JSON
 * the bean came from. The JSON is transient, so beans stay Serializable and Gson-clean.
 */
public abstract class AbsApiData {
    private transient JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    void setJson(JSONObject json) {
        this.json = json;
    }

    /** The beans of the child array "data" (a dictionary's children); empty when there is none. */
    public <T> List<T> getArrayData(Class<T> clazz) {
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) return new ArrayList<T>();
        try {
            return JsonDataFactory.getDataArray(clazz, array);
        } catch (Exception e) {
            return new ArrayList<T>();
        }
    }
}
