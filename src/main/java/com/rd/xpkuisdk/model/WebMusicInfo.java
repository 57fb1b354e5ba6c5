/*
 * Describes one song from a web catalog as a Serializable bean: server id, name, download link,
 * local path, artist, size, path and duration in milliseconds. Several accessors are pairs that
 * read one field each: getSid and getId return the same id, getName and getMusicName the same
 * name, getSingerName and getArtName the same artist. toString leaves out size, path and duration.
 */
package com.rd.xpkuisdk.model;

import java.io.Serializable;

/**
 * Web音乐信息
 */
public class WebMusicInfo implements Serializable {
    // 音乐ID
    private long id;
    // 音乐名称
    private String musicName;
    // 下载链接
    private String musicUrl;
    // 本地链接
    private String localPath;
    // 艺术家
    private String artName;
    //文件大小
    private long size;
    // 路径
    private String path;
    // 时长（毫秒）
    private long duration;

    public String getPath() {
        return path;
    }

    /**
     * path and localPath are separate fields; setting one leaves the other unchanged.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the song's id on the server
     */
    public long getSid() {
        return id;
    }

    public String getName() {
        return musicName;
    }

    public String getSingerName() {
        return artName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public long getSize() {
        return size;
    }

    /**
     * Size is stored exactly as given, with no check that it matches the file at either path.
     */
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "WebMusicInfo [id=" + id + ", musicName=" + musicName + ", musicUrl=" + musicUrl + ", localPath=" + localPath + ", artName=" + artName + "]";
    }
}
