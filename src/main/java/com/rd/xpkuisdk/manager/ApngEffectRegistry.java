/*
 * Reads the kept APNG transition list from AppManager's list table once, and hands back that same
 * ArrayList until release drops it.
 */
package com.rd.xpkuisdk.manager;

import android.content.Context;

import com.rd.xpkuisdk.model.TransitionInfo;

import java.util.ArrayList;

/**
 * The animated (APNG) transitions as the kit last kept them.
 */
public class ApngEffectRegistry {
    private static final String LIST = "apng_transitions";
    private static ApngEffectRegistry instance;
    private ArrayList<TransitionInfo> infos;

    public static synchronized ApngEffectRegistry getInstance() {
        if (instance == null) {
            instance = new ApngEffectRegistry();
        }
        return instance;
    }

    public void register(Context context) {
        // Opens the shared database, which must happen before the first read. Without it readList
        // gives an empty list, and that list stays cached.
        AppManager.getInstance().init(context);
    }

    public synchronized ArrayList<TransitionInfo> getTransitionInfos() {
        if (infos == null) {
            infos = AppManager.getInstance().readList(LIST, TransitionInfo.class);
        }
        return infos;
    }

    /** Forgets the transitions read. */
    public synchronized void release() {
        // After this, the next getTransitionInfos call reads the table again.
        infos = null;
    }
}
