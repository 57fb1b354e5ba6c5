/*
 * Describes one transition effect: an id, a name, a download link, three file locations and an
 * artist name, each with a plain getter and setter. getName returns the value stored by
 * setTransitionName. Because it is Serializable, an instance can be written with Java
 * serialization, and every field here is a long or a String.
 */
package com.rd.xpkuisdk.model;

import java.io.Serializable;

/**
 * 转场信息
 */
public class TransitionInfo implements Serializable {

    // 转场动画ID
    private long id;
    // 转场动画名称
    private String transitionName;
    // 转场动画下载链接
    private String transitionUrl;
    // 转场动画本地路径
    private String localPath;
    // 转场动画png图片
    private String pngPath;
    // 转场动画路径
    private String transitionPath;
    // 艺术家
    private String artName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return transitionName;
    }

    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    public String getTransitionUrl() {
        return transitionUrl;
    }

    public void setTransitionUrl(String transitionUrl) {
        this.transitionUrl = transitionUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPngPath() {
        return pngPath;
    }

    public void setPngPath(String pngPath) {
        this.pngPath = pngPath;
    }

    public String getTransitionPath() {
        return transitionPath;
    }

    public void setTransitionPath(String transitionPath) {
        this.transitionPath = transitionPath;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    @Override
    public String toString() {
        // Prints every field on one line, including the download link and all three file
        // locations.
        return "WebMusicInfo [id=" + id + ", transitionName=" + transitionName + ", transitionUrl=" + transitionUrl + ", localPath=" + localPath
                + ", pngPath=" + pngPath + ", transitionPath=" + transitionPath + ", artName=" + artName + "]";
    }
}
