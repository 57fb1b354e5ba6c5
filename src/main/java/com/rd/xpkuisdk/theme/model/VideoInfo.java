package com.rd.xpkuisdk.theme.model;

/**
 * A clip of a theme's opening (head) or ending, with the music played under it; times in
 * milliseconds.
 */
public class VideoInfo extends MusicInfo {
    private String musicPath;
    private boolean head;

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setHead(boolean head) {
        this.head = head;
    }
}
