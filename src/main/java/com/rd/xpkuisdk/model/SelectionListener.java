package com.rd.xpkuisdk.model;

/**
 * <p>
 * 列表选择监听
 *
 */
public interface SelectionListener {

    /**
     * 当被选择时调用
     *
     * @param path 被选择的路径
     */
    void onSelected(String path);

    /**
     * 当被选择时调用
     *
     * @param groupIndex 被选择分组的序号
     */
    void onSelected(int groupIndex);

}
