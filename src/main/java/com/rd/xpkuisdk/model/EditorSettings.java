package com.rd.xpkuisdk.model;

/**
 * Holds values only. Nothing checks that endTime follows startTime, that duration matches them, or
 * that volume stays in a range.
 */
public class EditorSettings {
    private String name;
    private String path;
    /**
     * Defaults: volume 50, disabled, all times 0.
     */
    private int volume = 50;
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

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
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
