package com.rd.xpkuisdk.theme.model;

/**
 * A theme's background music: the file and the part of it played, in milliseconds.
 */
public class MusicInfo {
    private String path;
    private int beginTime;
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
