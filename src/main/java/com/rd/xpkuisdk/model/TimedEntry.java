/*
 * Pairs a ThemeItemInfo with an int time, both fixed at construction since there are no setters;
 * GroupItemView turns each one into a FilterItemView.
 */
package com.rd.xpkuisdk.model;

/**
 * 配置信息和片段信息的组合
 */
public class TimedEntry {

    private ThemeItemInfo info;
    private int time;

    public ThemeItemInfo getInfo() {
        return info;
    }

    public int getTime() {
        return time;
    }

    public TimedEntry(ThemeItemInfo info, int time) {
        this.info = info;
        this.time = time;
    }

}
