/*
 * Serializable wrapper around one online music entry and its download count text; both getters
 * return the same WebMusicInfo.
 */
package com.rd.xpkuisdk.model;

import java.io.Serializable;

/**
 * 本地与在线音乐条目类
 */
public class MusicInfo implements Serializable {
    private int type = 0;

    private WebMusicInfo musicInfo;
    private String downTimes;

    public WebMusicInfo getWebMusicInfo() {
        return musicInfo;
    }

    public WebMusicInfo getWebMusic() {
        return musicInfo;
    }

    public void setWebMusic(WebMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public void setDownTimes(String downTimes) {
        this.downTimes = downTimes;
    }


    @Override
    public String toString() {
        // Throws NullPointerException until setWebMusic has stored a non-null entry, since
        // musicInfo is dereferenced here.
        return "MyMusicInfo [type=" + type +
                ", mInfo="
                + musicInfo.toString() +
                ", downtimes=" + downTimes + "]";
    }

}
