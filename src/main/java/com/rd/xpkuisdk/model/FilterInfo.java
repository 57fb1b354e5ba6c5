/*
 * Carries one filter's display hint, default text color, filter index and two float pairs, and is
 * Serializable. Everything except the index is fixed by the constructor, because those setters are
 * private. getName simply returns the hint.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 滤镜的信息包装类
 *
 */
public class FilterInfo implements Serializable {
    private int textDefaultColor = Color.WHITE;

    public String getHint() {
        return hint;
    }

    private void setHint(String hint) {
        this.hint = hint;
    }

    public int getTextDefaultColor() {
        return textDefaultColor;
    }

    private void setTextDefaultColor(int textDefaultColor) {
        this.textDefaultColor = textDefaultColor;
    }

    /**
     * 展示效果时用到的提示信息
     */
    private String hint;
    /**
     * 滤镜的索引值
     */
    private int filterIndex;

    /**
     * These defaults last only until the constructor runs. It always replaces both with the arrays
     * it is given, even null.
     */
    private float[] start = {0.3f, 0.3f};
    private float[] end = {0.6f, 0.6f};

    /**
     * @param hint             显示的图片名称
     * @param textColor        字体默认颜色
     * @param nativeFilterName filterIndex
     */
    public FilterInfo(String hint, int textColor, float[] start, float[] end, int nativeFilterName) {
        // The constructor's last argument becomes the filter index. start and end keep the
        // caller's arrays by reference, so later writes into those arrays show up here.
        setHint(hint);
        setFilterIndex(nativeFilterName);
        setEnd(end);
        setStart(start);
        setTextDefaultColor(textColor);
    }

    /**
     * 显示的名称
     */
    public String getName() {
        return hint;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the pairs' contents, such as start=[0.3, 0.3], rather than array
        // identities.
        return "FilterInfo2 [hint=" + hint + ", textDefaultColor=" + textDefaultColor + ", filterIndex=" + filterIndex + ", start=" + Arrays.toString(start)
                + ", end=" + Arrays.toString(end) + "]";
    }

    public float[] getStart() {
        return start;
    }

    private void setStart(float[] start) {
        this.start = start;
    }

    public float[] getEnd() {
        return end;
    }

    private void setEnd(float[] end) {
        this.end = end;
    }

}
