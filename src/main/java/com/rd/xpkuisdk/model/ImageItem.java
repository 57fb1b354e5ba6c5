/*
 * Pairs a gallery image with its selection state, its position and its place in the selected list.
 */
package com.rd.xpkuisdk.model;

import com.rd.gallery.IImage;

/**
 * 图片条目
 */
public class ImageItem {
    /**
     * 是否被选择
     */
    public boolean selected = false;
    /**
     * 图片对象
     */
    public IImage image;
    /**
     * 序号
     */
    public int position;
    /**
     * 在已选列表中的序号（从0起）
     */
    public int listIndex;
    public int imageHash;

    /**
     * 初始化
     *
     * @param image 图片对象
     */
    public ImageItem(IImage image) {
        this.image = image;
        // Taken once from the image's data path, so image must not be null.
        this.imageHash = image.getDataPath().hashCode();
    }
}
