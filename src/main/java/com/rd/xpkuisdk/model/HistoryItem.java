package com.rd.xpkuisdk.model;

/**
 * <p>
 * 历史条目
 *
 */
public interface HistoryItem {

    /**
     * 获取路径
     *
     * @return 路径
     */
    String getPath();

    /**
     * 获取名字
     *
     * @return 获取名字
     */
    String getName();

    /**
     * 获取时间
     *
     * @return 理论的播放时间
     */
    int getDuration();

    /**
     * 获取数据库id
     *
     * @return 数据库id
     */
    long getId();

}
