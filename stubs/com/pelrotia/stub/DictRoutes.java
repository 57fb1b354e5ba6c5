package com.pelrotia.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The stub server's dictionaries: dict/&lt;name&gt; on any host answers the list read from
 * stubs/dicts.json, each entry {id, name, pid, referCode} with its children under "data".
 */
class DictRoutes {

    void register(StubServer s) throws IOException {
        try {
            load(s);
        } catch (JSONException e) {
            throw new IOException("stubs/dicts.json: " + e.getMessage(), e);
        }
    }

    private void load(StubServer s) throws IOException, JSONException {
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "dicts.json")), StandardCharsets.UTF_8));
        for (Iterator<String> names = file.keys(); names.hasNext(); ) {
            String name = names.next();
            if (name.startsWith("_")) continue;
            JSONArray dict = entries(name, file.getJSONArray(name), "", new int[]{0});
            s.on("dict/" + name, r -> dict);
        }
    }

    /** The entries numbered in order as name1, name2…, depth first, children after their parent. */
    private static JSONArray entries(String name, JSONArray source, String pid, int[] count) throws JSONException {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject from = source.optJSONObject(i);
            JSONObject entry = new JSONObject().put("id", name + (++count[0])).put("pid", pid)
                    .put("name", from == null ? source.getString(i) : from.getString("name"));
            if (from != null && from.has("referCode")) entry.put("referCode", from.getString("referCode"));
            if (from != null && from.has("data")) entry.put("data", entries(name, from.getJSONArray("data"), entry.getString("id"), count));
            entries.put(entry);
        }
        return entries;
    }
}
