/*
 * Holds the font list read from the shared database's list table. It is loaded on the first
 * getFontList call and returned as the same instance until release or clear.
 */
package com.rd.xpkuisdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rd.xpkuisdk.model.ScannedMedia;

import java.util.ArrayList;

/**
 * The server's fonts as the kit last kept them.
 */
public class CacheCleaner {
    private static final String LIST = "fonts";
    private static CacheCleaner instance;
    private ArrayList<ScannedMedia> fonts;

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public void register(Context context) {
        // Must run before the first read. With no database open, the empty list read is cached
        // until release.
        AppManager.getInstance().init(context);
    }

    public synchronized ArrayList<ScannedMedia> getFontList() {
        if (fonts == null) {
            fonts = AppManager.getInstance().readList(LIST, ScannedMedia.class);
        }
        return fonts;
    }

    public ArrayList<ScannedMedia> getCachedFonts() {
        return getFontList();
    }

    /** Whether both are the same font in the same version. */
    public boolean isSameFont(ScannedMedia a, ScannedMedia b) {
        // Two fonts match on code and timeUnix. Two null codes count as equal, because
        // TextUtils.equals treats them so.
        return TextUtils.equals(a.code, b.code) && a.timeUnix == b.timeUnix;
    }

    /** Forgets the fonts read. */
    public synchronized void release() {
        fonts = null;
    }

    /**
     * Only drops the cached list; the shared database stays open.
     */
    public void clear() {
        release();
    }
}
