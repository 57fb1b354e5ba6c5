package com.pelrotia.common.api;

/**
 * A picture to show in ImageCheckActivity: the picture's address and its thumbnail's.
 */
public class ImageInfo {
    public String url;
    public String thumb;

    public ImageInfo(String url, String thumb) {
        this.url = url;
        this.thumb = thumb;
    }
}
