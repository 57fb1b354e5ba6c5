/*
 * Holds one style's configuration as public fields that callers set directly: naming and download
 * state, position and size, a text box, filter geometry, stroke, and per-frame data. frameArray
 * keys StyleFrame entries by int, and timeArrays holds Range values. The filter wrapper is the
 * only private field and is reached through its getter and setter. toString prints many fields
 * with short labels but leaves out id, order, offsetY, flags, layer, sequence, weight, and the
 * scale and skew fields.
 */
package com.rd.xpkuisdk.model;

import android.util.SparseArray;

import com.rd.xpkuisdk.helper.EffectBase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 样式配置信息包装类
 */
public class StyleInfo {
    public String caption;// 名字
    public String icon;// icon文件名
    public String code;// 文本编码
    public int id = 0;
    public String localPath;// 本地配置文件的目录
    public long time = 0;// 修改时间
    public boolean downloaded = false;// 是否下载完毕
    public int pid = 0;
    public int type = 0;// 特效类型
    public int order = 0;
    public double x = 0;// 位置 -- <1
    public double y = 0;// 位置 -- <1
    public double offsetY = 0;
    public int extend = 0;// 是否在区间 -- <1
    public int flags = 0;
    public int extendSection = 0;// 扩展区间段
    /**
     * Defaults to 1.0, so an unset factor leaves the display unscaled.
     */
    public float displayFactor = 1.0f;// 多媒体显示比例
    public double width = 0;
    public double height = 0;
    public float rotateAngle = 0;// 显示角度
    public int fid = 0;
    public int duration = 0;
    public int textWidth = 0;// 显示多行时的宽度
    public int textLeft = 0;
    public int textTop = 0;
    public int textHeight = 0;
    public String textFont;
    public double scaleX;
    public int scaleY = 0;
    public double scale;
    public double alpha = 0;
    public double filterX;
    public double filterY = 0;
    public double filterWidth = 0;
    public double filterHeight = 0;
    public double skew = 0;
    public double cornerRadius = 0;
    public float weight;
    public String note;
    /**
     * SparseArray maps int keys to frames without boxing them, and keyAt/valueAt walk the frames
     * in ascending key order.
     */
    public SparseArray<StyleFrame> frameArray = new SparseArray<>();// 帧数信息
    public ArrayList<Range> timeArrays = new ArrayList<>();
    /**
     * Stays null unless setFilterInfo is called, so readers must handle null.
     */
    private FilterInfo filterInfo = null;// 滤镜信息包装类
    /**
     * Zero alpha together with a width of 0 means no stroke is drawn by default.
     */
    public int strokeColor = 0x00000000;
    public int strokeWidth = 0;
    public float[] centerXY = new float[]{0.5f, 0.5f};
    /**
     * New styles start as EffectType.sub until a caller changes it.
     */
    public EffectBase.EffectType style = EffectBase.EffectType.sub;
    public int layer;
    public int sequence;

    /**
     * 获取滤镜设置类
     */
    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    @Override
    public String toString() {
        return "StyleInfo [code=" + code + ", caption=" + caption + ", icon=" + icon + ", mlocalpath=" + localPath + ", nTime=" + time + ", isdownloaded="
                + downloaded + ", pid=" + pid + ", type=" + type + ", x=" + x + ", y=" + y + ", pExtend=" + extend + ", extendSection=" + extendSection
                + ", disf=" + displayFactor + ", w=" + width + ", h=" + height + ", rotateAngle=" + rotateAngle + ", fid=" + fid + ", du=" + duration
                + ", tLeft=" + textLeft + ", tTop=" + textTop + ", tWidth=" + textWidth + ", tHeight=" + textHeight + ", tFont=" + textFont + ", a=" + alpha
                + ", fx=" + filterX + ", fy=" + filterY + ", fw=" + filterWidth + ", fh=" + filterHeight + ", c=" + cornerRadius + ", n=" + note
                + ", frameArry=" + frameArray + ", timeArrays=" + timeArrays + ", filterinfo2=" + filterInfo + ", strokeColor=" + strokeColor
                + ", strokeWidth=" + strokeWidth + ", centerxy=" + Arrays.toString(centerXY) + ", st=" + style + "]";
    }
}
