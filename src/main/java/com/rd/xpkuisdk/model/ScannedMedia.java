/*
 * A plain record of one scanned media entry in public fields; isAudio classifies it by path
 * through FileUtils2.isAudio.
 */
package com.rd.xpkuisdk.model;

import com.rd.xpkuisdk.helper.FileUtils2;

/**
 * 扫描得到的媒体信息
 */
public class ScannedMedia {
    public int index;
    public String url;
    public String path;
    public String title;
    public int mediaType;
    public long dateAdded;
    public String displayName;
    public String code;
    public String icon;
    public int position;
    public long timeUnix;
    public String fontPath;

    public boolean isAudio() {
        return FileUtils2.isAudio(path);
    }
}
