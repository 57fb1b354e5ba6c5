package com.rd.xpkuisdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which first-use hints are still to be shown: each is shown until it is dismissed once, and the
 * record of that is kept in preferences. Before init no hint is shown.
 */
public class GuideHelper {
    private static final String TRANSITION = "guide_transition";
    private static final String SPLIT = "guide_split";
    private static final String DRAG_SPLIT = "guide_drag_split";
    private static final String CROP = "guide_crop";
    private static final String DELETE = "guide_delete";
    private static final String PREVIEW_SPLIT = "guide_preview_split";
    private static final String DRAG_SORT = "guide_drag_sort";
    private static final String SPECIAL_DRAG = "guide_special_drag";
    private static final String SPECIAL_INSERT = "guide_special_insert";
    private static final String CAMERA = "guide_camera";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("xpk_guide", Context.MODE_PRIVATE);
    }

    private static boolean pending(String key) {
        return prefs != null && prefs.getBoolean(key, true);
    }

    private static void set(String key, boolean pending) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, pending).apply();
        }
    }

    /** The transitions hint. */
    public static boolean isShowGuide() {
        return pending(TRANSITION);
    }

    public static void markShown() {
        set(TRANSITION, false);
    }

    /** The split screen's hint, then its drag hint. */
    public static boolean isSplitGuideEnabled() {
        return pending(SPLIT);
    }

    public static void setSplitGuideShown() {
        set(SPLIT, false);
    }

    public static void setDragGuideShown() {
        set(DRAG_SPLIT, false);
    }

    /** The crop hint. */
    public static boolean shouldShowGuide() {
        return pending(CROP);
    }

    public static void onGuideDismissed() {
        set(CROP, false);
    }

    /** The delete hint. */
    public static boolean shouldShowDelete() {
        return pending(DELETE);
    }

    public static void dismissDelete() {
        set(DELETE, false);
    }

    /** The "try split" hint. */
    public static boolean shouldShowSplit() {
        return pending(PREVIEW_SPLIT);
    }

    public static void markSplitShown() {
        set(PREVIEW_SPLIT, false);
    }

    /** The drag-to-sort hint. */
    public static boolean shouldShow() {
        return pending(DRAG_SORT);
    }

    public static void dismiss() {
        set(DRAG_SORT, false);
    }

    /** The effects panel's drag and insert hints. */
    public static boolean isDragGuideNeeded() {
        return pending(SPECIAL_DRAG);
    }

    public static void markDragGuideShown() {
        set(SPECIAL_DRAG, false);
    }

    public static boolean isInsertGuideNeeded() {
        return pending(SPECIAL_INSERT);
    }

    public static void markInsertGuideShown() {
        set(SPECIAL_INSERT, false);
    }

    /** The camera's training message. */
    public static boolean isGuideVisible() {
        return pending(CAMERA);
    }

    public static void setGuideVisible(boolean visible) {
        set(CAMERA, visible);
    }
}
