/*
 * Holds one scanned audio file's metadata, filled field by field through setters after the
 * no-argument constructor. The path does double duty: getSid returns it as the listing id, and
 * getUrl turns it into a file URI. getSection groups entries by the first character of titleKey.
 * The static isAudio test works on a bare path string and needs no instance.
 */
package com.rd.xpkuisdk.model;

import android.net.Uri;

import java.io.File;

import android.text.TextUtils;

public class LocalMediaInfo {
    public static final String[] AUDIO_EXTENSIONS = {"aac", "mp3", "mp2", //
            "amr", "ogg", "ac3", "wma", "wav"};
    private long size;
    private String title;
    private String titleKey;
    private int type;
    private String displayName;
    private String name;
    private boolean checked;
    private String path;
    private long duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Matches the end of the path against each extension, case-sensitively and with no dot
     * required. So "a.mp3" gives true, "a.MP3" gives false, and null or "" gives false.
     */
    public static boolean isAudio(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (String i : AUDIO_EXTENSIONS) {
                if (path.endsWith(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public LocalMediaInfo() {

    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the song's length in ms
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Turns a null or empty display name into "", so callers never receive null.
     */
    public String getDisplayNameOrEmpty() {
        return !TextUtils.isEmpty(displayName) ? displayName : "";
    }


    public void setDisplayName(String name) {
        displayName = name;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the id a scanned song is listed by: its file
     */
    public String getSid() {
        return path;
    }

    /**
     * @return where the song is played from
     */
    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * @return title section
     */
    public char getSection() {
        // Traces: "apple" gives 'A'; "9x" gives '*' since '9' < 'A'; "_x" gives '*' since '_' is
        // above 'Z' yet below 'a'. "{x" or a non-Latin first character gives '#', because it is
        // above 'Z' in both cases. An empty or null key gives '*'.
        char sectionString;
        if (!TextUtils.isEmpty(titleKey)) {
            sectionString = Character.toUpperCase(getTitleKey().charAt(0));
            char s2 = Character.toLowerCase(getTitleKey().charAt(0));
            if (sectionString < 'A' || (sectionString > 'Z' && s2 < 'a')) {
                sectionString = '*';
            } else if (sectionString > 'Z') {
                sectionString = '#';
            }
        } else {// such as name empty.
            sectionString = '*';
        }
        return sectionString;
    }

    @Override
    public String toString() {
        // The "Title" label prints displayName, not title.
        return String.format("Title:%s,title key:%s,path:%s", displayName, titleKey, path);
    }

}
