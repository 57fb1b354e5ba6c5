/*
 * Mutable record of a played music file, exposing path, name, duration and database id through
 * HistoryItem. Each field stays at its default, null or 0, until its setter is called.
 */
package com.rd.xpkuisdk.model;

/**
 * <p>
 * 音乐历史
 *
 */
public class MusicHistory implements HistoryItem {
    private long id;
    private String path;
    private String name;
    private int duration;

    public void setPath(String mPath) {
        this.path = mPath;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDuration(int mDuration) {
        this.duration = mDuration;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints all four fields; unset strings show as null.
        return "MusicHistory [path=" + path + ", name=" + name + ", duration=" + duration + ", id=" + id + "]";
    }

}
