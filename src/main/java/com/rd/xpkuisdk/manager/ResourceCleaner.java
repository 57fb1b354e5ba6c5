package com.rd.xpkuisdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rd.xpkuisdk.model.StyleInfo;

import java.util.ArrayList;

/**
 * The caption (special effect) styles as the kit last kept them.
 */
public class ResourceCleaner {
    private static final String LIST = "caption_styles";
    private static ResourceCleaner instance;
    private ArrayList<StyleInfo> items;

    public static synchronized ResourceCleaner getInstance() {
        if (instance == null) {
            instance = new ResourceCleaner();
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

    /** A copy of the kept styles. */
    public ArrayList<StyleInfo> getStyles() {
        return new ArrayList<StyleInfo>(getItems());
    }

    /** Whether both are the same style in the same version. */
    public boolean isSameStyle(StyleInfo a, StyleInfo b) {
        return TextUtils.equals(a.code, b.code) && a.time == b.time;
    }

    public synchronized void save(ArrayList<StyleInfo> styles) {
        items = new ArrayList<StyleInfo>(styles);
        AppManager.getInstance().saveList(LIST, items);
    }

    /** Forgets the styles read. */
    public synchronized void release() {
        items = null;
    }

    public void clear() {
        release();
    }
}
