package com.rd.xpkuisdk.model;

import android.graphics.RectF;

/**
 * One point of the crop chart: from this time on (ms, the "duration" a region is given), the crop
 * band stands at rect, value being its place in its travel (0 top, 1 bottom).
 */
public class ChartItem {
    private final RectF rect;
    private final int duration;
    private final double value;

    public ChartItem(RectF rect, int duration, double value) {
        this.rect = new RectF(rect);
        this.duration = duration;
        this.value = value;
    }

    public RectF getRect() {
        return rect;
    }

    public int getDuration() {
        return duration;
    }

    public double getValue() {
        return value;
    }
}
