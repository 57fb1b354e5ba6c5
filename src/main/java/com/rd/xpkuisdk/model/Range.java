/*
 * Immutable pair of start and end values with a derived length; getStartOffset returns the same
 * value as getStart.
 */
package com.rd.xpkuisdk.model;

public class Range {
    private int start;
    private int end;

    /**
     * 起始时间
     *
     * @return 起始时间
     */
    public int getStart() {
        return start;
    }

    /**
     * 结束时间
     *
     * @return 结束时间
     */
    public int getEnd() {
        return end;
    }

    /**
     * 区间在样式帧时间轴上的起始偏移
     */
    public int getStartOffset() {
        return start;
    }

    public Range(int start, int end) {
        super();
        this.start = start;
        this.end = end;
    }

    /**
     * 获取长度
     *
     * @return 长度
     */
    public int getLength() {
        // No order is enforced: start 1000 and end 3500 give 2500, and a reversed pair gives a
        // negative length.
        return end - start;
    }
}
