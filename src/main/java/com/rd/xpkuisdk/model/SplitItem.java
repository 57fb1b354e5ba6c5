/*
 * Mutable description of one split region. It holds a tl start and end pair, a start and end pair
 * that also gives the duration, an optional Rect kept by reference, and a list of clip regions.
 * getStart and getStartTime return the same field.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

public class SplitItem {
    private int tlStart;
    private int tlEnd;
    private int start;
    private int end;
    private Rect rect;

    public int getStart() {
        return start;
    }

    public int getStartTime() {
        return start;
    }

    public int getEndTime() {
        return end;
    }

    public int getTlStart() {
        return tlStart;
    }

    public void setTlStart(int tlStart) {
        this.tlStart = tlStart;
    }

    public int getTlEnd() {
        return tlEnd;
    }

    public void setTlEnd(int tlEnd) {
        this.tlEnd = tlEnd;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Widens the int end to long; getEndTime returns the same value as an int.
     */
    public long getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * 获取区域时长
     *
     * @return 区域时长
     */
    public long getDuration() {
        // Computed in int and then widened: start 1000 and end 4000 give 3000, and the tl pair
        // plays no part.
        return end - start;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public String toString() {
        return "SplitItem [tlstart=" + tlStart + ", tlend=" + tlEnd
                + ", start=" + start + ", end=" + end + ", mRect=" + rect
                + ", list=" + clipRegions + "]";
    }

    /**
     * Starts as an empty list. setClipRegions replaces the reference, and toString prints the
     * list's contents.
     */
    private ArrayList<ClipRegion> clipRegions = new ArrayList<ClipRegion>();

    /**
     * 剪裁片段
     *
     * @return 剪裁区域列表
     */
    public ArrayList<ClipRegion> getClipRegions() {
        return clipRegions;
    }

    /**
     * 剪裁区域列表
     *
     * @param clipRegions 剪裁区域列表
     */
    public void setClipRegions(ArrayList<ClipRegion> clipRegions) {
        this.clipRegions = clipRegions;
    }

}
