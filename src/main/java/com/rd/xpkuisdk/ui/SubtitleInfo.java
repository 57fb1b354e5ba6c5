/*
 * Holds one item with a text, an integer id, a horizontal pixel span kept in a Rect, and a start
 * and end pair of timeline values. Each constructor fills either the span and text or the timeline
 * and id; the rest keep their defaults of empty text, an empty rect and a timeline of 0 to 0.
 */
package com.rd.xpkuisdk.ui;

import android.graphics.Rect;

import com.rd.xpkuisdk.model.WordInfo;

public class SubtitleInfo {
    private Rect rect = new Rect();
    private String text = "";
    private int id;

    private int timelineFrom = 0;
    private int timelineTo = 0;

    /**
     * The rect runs from x = nltrim to nrtrim with top 0 and height ntrimHeight; id takes the
     * color argument.
     */
    private void init(int nltrim, int nrtrim, int ntrimHeight,
                      String ntext, int color) {
        text = ntext;
        id = color;
        rect.set(nltrim, 0, nrtrim, ntrimHeight);
    }
    /**
     * Timeline-only item: id takes the third argument, while the rect and text keep their empty
     * defaults.
     */
    public SubtitleInfo(int start, int end, int ntrimHeight) {
        setTimeline(start, end);
        id = ntrimHeight;
    }

    /**
     * Start and end times are narrowed to int.
     */
    public SubtitleInfo(WordInfo wordInfo) {
        int start = (int) wordInfo.getStartTime();
        int end = (int) wordInfo.getEndTime();
        setTimeline(start, end);
        int id = wordInfo.getId();
        this.id = id;
    }

    public SubtitleInfo(int nltrim, int nrtrim, int nH, String ntext, int color) {
        init(nltrim, nrtrim, nH, ntext, color);
    }

    /**
     * Copies span, text and id with a new height; the timeline is not copied and stays 0 to 0.
     */
    public SubtitleInfo(SubtitleInfo item, int nH) {
        init(item.getLeft(), item.getRight(), nH, item.text, item.id);
    }

    public int getRight() {
        return rect.right;
    }

    public int getLeft() {
        return rect.left;
    }

    public void setLeft(int nx) {
        rect.left = nx;
    }

    public void setRight(int nx) {
        rect.right = nx;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "SubInfo [str=" + text + ", id=" + id + ", rect=" + rect.toShortString()
                + ", timelinefrom=" + timelineFrom + ", timelineTo=" + timelineTo
                + "]";
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live Rect, so changes made through it show up in getLeft and getRight.
     */
    public Rect getRect() {
        return rect;
    }

    public void setTimeline(int timelinefrom, int timelineto) {
        this.timelineFrom = timelinefrom;
        this.timelineTo = timelineto;
    }

    public int getTimelineFrom() {
        return this.timelineFrom;
    }

    public int getTimelineTo() {
        return this.timelineTo;
    }
}
