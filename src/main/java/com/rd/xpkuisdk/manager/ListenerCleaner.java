package com.rd.xpkuisdk.manager;

import android.content.Context;

import com.rd.xpkuisdk.model.StyleInfo;

import java.util.ArrayList;

/**
 * The subtitle styles as the kit last kept them.
 */
public class ListenerCleaner {
    private static final String LIST = "subtitle_styles";
    private static ListenerCleaner instance;
    private ArrayList<StyleInfo> items;

    public static synchronized ListenerCleaner getInstance() {
        if (instance == null) {
            instance = new ListenerCleaner();
        }
        return instance;
    }

    public void register(Context context) {
        AppManager.getInstance().init(context);
    }

    public synchronized ArrayList<StyleInfo> getItems() {
        // Read afresh each time: the managers empty the list they get once they have taken its items.
        items = AppManager.getInstance().readList(LIST, StyleInfo.class);
        return items;
    }

    /** Forgets the styles read. */
    public synchronized void release() {
        items = null;
    }

    public void clear() {
        release();
    }
}
