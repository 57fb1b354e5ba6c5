package com.pelrotia.common;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** A small disk cache of strings, one file a key, in the app's cache folder. */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (instance == null || !instance.dir.equals(dir)) instance = new ACache(dir);
        return instance;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    /** The stored text, or null when nothing is stored under the key. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The stored object, or null when nothing (or no JSON object) is stored. */
    public JSONObject getAsJSONObject(String key) {
        try {
            return new JSONObject(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }
}
