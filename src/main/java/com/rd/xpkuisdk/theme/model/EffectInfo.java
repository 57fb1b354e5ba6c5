/*
 * Holds one theme effect on top of MusicInfo's path, begin time and duration in ms. The effect is
 * either a filter, named with its type, or an image sequence of imageCount frames under imageName.
 * It also carries whether it repeats, plus the values lastRepeat and repeatToImage. The class has
 * setters for these fields and no getters.
 */
package com.rd.xpkuisdk.theme.model;

/**
 * A filter or image-sequence effect a theme lays over the middle of the video; times in
 * milliseconds.
 */
public class EffectInfo extends MusicInfo {
    private String filter;
    private String filterType;
    private int imageCount;
    private String imageName;
    private boolean repeat;
    private int lastRepeat;
    private int repeatToImage;

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setLastRepeat(int lastRepeat) {
        this.lastRepeat = lastRepeat;
    }

    public void setRepeatToImage(int repeatToImage) {
        this.repeatToImage = repeatToImage;
    }
}
