package com.rd.xpkuisdk.model;

/**
 * Holds values only. Nothing checks that endTime follows startTime, that duration matches them, or
 * that opacity stays in a range.
 */
public class EditorSettings {
    private String name;
    private String path;
    /**
     * Defaults: opacity 50, disabled, all times 0.
     */
    private int opacity = 50;
    private long startTime;
    private long duration = 0;
    private long endTime = 0;
    private boolean enabled = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the song, whose album art is its thumbnail
     */
    public String getThumbnail() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSelected(boolean enabled) {
        this.enabled = enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
