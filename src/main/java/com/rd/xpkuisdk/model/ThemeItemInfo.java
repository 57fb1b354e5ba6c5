package com.rd.xpkuisdk.model;

import android.content.Context;

/**
 * What a list item shows: its picture (a drawable, or a file when the drawable is 0), its name
 * (a string resource, or the given text when that is 0) and the drawable marking it selected.
 */
public class ThemeItemInfo {
    private int resId;
    private int nameId;
    private int selectedResId;
    private String name;
    private String path;

    public ThemeItemInfo(int resId, String name, int selectedResId) {
        this(resId, 0, selectedResId, name, null);
    }

    public ThemeItemInfo(int resId, int nameId, int selectedResId, String name, String path) {
        this.resId = resId;
        this.nameId = nameId;
        this.selectedResId = selectedResId;
        this.name = name;
        this.path = path;
    }

    public int getResId() {
        return resId;
    }

    public int getThumbId() {
        return resId;
    }

    public int getIconId() {
        return resId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    public int getSelectedIconRes() {
        return selectedResId;
    }

    public String getName() {
        return name;
    }

    public String getName(Context context) {
        return nameId != 0 ? context.getString(nameId) : name;
    }

    /**
     * @return the file of the picture, which also names a downloaded transition
     */
    public String getPath() {
        return path;
    }

    public String getArtName() {
        return path;
    }
}
