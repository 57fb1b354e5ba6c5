/*
 * Holds one subtitle. It covers the text and its start and end time; stroke, shadow, font, color
 * and scale styling; position, both as an anchor and as preview ratios; animation and effect type;
 * and a list of effect objects. Most setters call markDirty, so callers can tell the subtitle
 * changed since the last clearDirty. It can be written to and rebuilt from a Parcel, copied by a
 * constructor that deep-copies the effect list, and compared by equals on a subset of its fields.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.manager.SubtitleManager;

import java.util.ArrayList;

/**
 * 字幕信息类
 */
public class WordInfo implements Parcelable{
    private final String kind = "wordInfo";
    /**
     * Set only by markDirty and cleared only by clearDirty. Some calls change data without setting
     * it: the setters for label, stroke width, stroke opacity, stroke color, fade duration,
     * opacity and the shadow values, and adding or clearing subtitle effects. It is not parcelled,
     * so an object rebuilt from a Parcel starts clean, while the copy constructor takes the
     * source's value.
     */
    private boolean dirty = false;

    /**
     * 不透明度
     */
    private int opacity = 100;

    /**
     * 阴影透明度
     */
    private int shadowOpacity = 100;
    /**
     * 阴影X
     */
    private double shadowX = 0.5;
    /**
     * 阴影Y
     */
    private double shadowY = 0.5;
    /**
     * 描边宽度
     */
    private Double strokeWidth = 0.2;
    /**
     * 描边的不透明度
     */
    private Double strokeOpacity = 0.5;
    /**
     * 边缘
     */
    private int edgeType = 1;
    /**
     * 字体大小
     */
    private int fontSize = 60;
    /**
     * 字间距
     */
    private float letterSpacing = 0;
    /**
     * 字体颜色
     */
    private int textColor = Color.WHITE;
    /**
     * 字体路径
     */
    private String fontPath = null;
    /**
     * x 方向的缩放
     */
    private float scaleX = 1.0f;
    /**
     * y 方向的缩放
     */
    private float scaleY = 1.0f;
    /**
     * Start and end are stored as given; nothing keeps start before end.
     */
    private long startTime;
    private long endTime;
    /**
     * Left out of equals, and its setter does not mark the subtitle dirty, but it is parcelled and
     * copied.
     */
    private String label;
    /**
     * 字幕内容
     */
    private String text = "";
    /**
     * 描边颜色
     */
    private int strokeColor = Color.WHITE;
    private int animation = 0;
    private Double fadeDuration = 0.0;
    private Double delay = 0.0;
    /**
     * 特效模板类型
     */
    private int effectType = SubtitleManager.DEFAULT_TYPE;
    /**
     * Shared counter for ids, taken by every constructor through the id initializer. The Parcel
     * and copy constructors then overwrite id with the written or source id, so a copy has its
     * source's id while the counter still advances.
     */
    private static int nextId = 1;
    /**
     * 唯一标识 (也是字幕气泡的view id)
     */
    private int id = nextId++;
    private int rotation = 0;
    /**
     * 左上角、宽、高相对预览尺寸的比例
     */
    private Double xRatio = 0.0;
    private Double yRatio = 0.0;
    private double widthRatio = 0;
    private double heightRatio = 0;
    private String imagePath;

    /**
     * 字幕中心点坐标 (x, y)
     */
    private float[] anchor = {0.5f, 0.5f};

    /**
     * 字幕中心点坐标
     *
     * @return 字幕中心点坐标
     */
    public float[] getAnchor() {
        // Returns the stored array itself, as getPosition does, so writing into it changes this
        // subtitle without marking it dirty.
        return anchor;
    }

    /**
     * 设置字幕中心点
     */
    public void setAnchor(float[] anchor) {
        // Keeps the caller's array without copying; equals later compares anchors by reference.
        this.anchor = anchor;
        markDirty();
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
        markDirty();
    }

    private ArrayList<SubtitleEffectsObject> subtitleEffects = new ArrayList<>();

    public void shiftTime(int i) {
        // Both bounds go through their setters and so mark the subtitle dirty; 1000 to 3000
        // shifted by 500 becomes 1500 to 3500.
        setStartTime(getStartTime() + i);
        setEndTime(getEndTime() + i);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        markDirty();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        markDirty();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Unboxes strokeWidth, so it throws NullPointerException after setStrokeWidth(null); the same
     * holds for getStrokeOpacity.
     */
    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(Double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public double getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(Double strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public Double getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(Double fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public Double getDelay() {
        return delay;
    }

    public void setDelay(Double delay) {
        this.delay = delay;
        markDirty();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public double getShadowX() {
        return shadowX;
    }

    public void setShadowX(double shadowX) {
        this.shadowX = shadowX;
    }

    public double getShadowY() {
        return shadowY;
    }

    public void setShadowY(double shadowY) {
        this.shadowY = shadowY;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    /**
     * 设置特殊效果
     *
     * @param effectType 特效类型
     */
    public void setEffectType(int effectType) {
        this.effectType = effectType;
        markDirty();
    }

    /**
     * 获得特效类型
     *
     * @return 特效类型
     */
    public int getEffectType() {
        return effectType;
    }

    /**
     * @return 描边颜色
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 设置描边颜色
     *
     * @param strokeColor 描边颜色
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * @return 字幕内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置字幕内容
     *
     * @param text 字幕内容
     */
    public void setText(String text) {
        this.text = text;
        markDirty();
    }

    public WordInfo() {
        this.dirty = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取字体大小
     *
     * @return 字体大小
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 设置字幕的字号
     *
     * @param fontSize 字号
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        markDirty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order, so adding or moving a field means changing both. The effect list and the
        // dirty flag are not written.
        dest.writeString(text);
        dest.writeString(label);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(opacity);
        dest.writeInt(shadowOpacity);
        // The boxed Double fields are unboxed when written, so a null stroke width, stroke
        // opacity, fade duration, delay, xRatio or yRatio throws here.
        dest.writeDouble(strokeWidth);
        dest.writeDouble(strokeOpacity);
        dest.writeDouble(fadeDuration);
        dest.writeDouble(delay);
        dest.writeInt(strokeColor);
        dest.writeInt(edgeType);
        dest.writeInt(fontSize);
        dest.writeDouble(shadowX);
        dest.writeDouble(shadowY);
        dest.writeFloat(letterSpacing);
        dest.writeInt(textColor);
        dest.writeString(fontPath);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloatArray(anchor);
        dest.writeInt(animation);
        dest.writeInt(effectType);
        dest.writeInt(id);
        dest.writeInt(rotation);
        dest.writeDouble(xRatio);
        dest.writeDouble(yRatio);
        dest.writeDouble(widthRatio);
        dest.writeDouble(heightRatio);
        dest.writeString(imagePath);
    }

    /**
     * Rebuilds a subtitle from a Parcel written by writeToParcel; its effect list starts empty.
     */
    private WordInfo(Parcel in) {
        this.dirty = false;
        text = in.readString();
        label = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        opacity = in.readInt();
        shadowOpacity = in.readInt();
        strokeWidth = in.readDouble();
        strokeOpacity = in.readDouble();
        fadeDuration = in.readDouble();
        delay = in.readDouble();
        strokeColor = in.readInt();
        edgeType = in.readInt();
        fontSize = in.readInt();
        shadowX = in.readDouble();
        shadowY = in.readDouble();
        letterSpacing = in.readFloat();
        textColor = in.readInt();
        fontPath = in.readString();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        // Reads into the default two-element anchor array in place rather than allocating one, so
        // the written anchor needs exactly two values.
        in.readFloatArray(anchor);
        animation = in.readInt();
        effectType = in.readInt();
        id = in.readInt();
        rotation = in.readInt();
        xRatio = in.readDouble();
        yRatio = in.readDouble();
        widthRatio = in.readDouble();
        heightRatio = in.readDouble();
        imagePath = in.readString();
    }

    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    /**
     * Copies every field but shares the anchor array with the source, so element changes through
     * either show in both. Effect objects are instead copied one by one with the
     * SubtitleEffectsObject copy constructor.
     */
    public WordInfo(WordInfo wordInfo) {
        this.dirty = false;
        opacity = wordInfo.opacity;
        shadowOpacity = wordInfo.shadowOpacity;
        shadowX = wordInfo.shadowX;
        shadowY = wordInfo.shadowY;
        strokeWidth = wordInfo.strokeWidth;
        strokeOpacity = wordInfo.strokeOpacity;
        edgeType = wordInfo.edgeType;
        fontSize = wordInfo.fontSize;
        letterSpacing = wordInfo.letterSpacing;
        textColor = wordInfo.textColor;
        fontPath = wordInfo.fontPath;
        scaleX = wordInfo.scaleX;
        scaleY = wordInfo.scaleY;
        startTime = wordInfo.startTime;
        endTime = wordInfo.endTime;
        label = wordInfo.label;

        text = wordInfo.text;
        strokeColor = wordInfo.strokeColor;
        anchor = wordInfo.anchor;
        fadeDuration = wordInfo.fadeDuration;
        delay = wordInfo.delay;
        animation = wordInfo.animation;
        effectType = wordInfo.effectType;
        id = wordInfo.id;
        rotation = wordInfo.rotation;
        xRatio = wordInfo.xRatio;
        yRatio = wordInfo.yRatio;
        widthRatio = wordInfo.widthRatio;
        heightRatio = wordInfo.heightRatio;
        imagePath = wordInfo.imagePath;
        ArrayList<SubtitleEffectsObject> effectsObjects = wordInfo.getSubtitleEffects();
        for (int i = 0, n = effectsObjects.size(); i < n; i++) {
            SubtitleEffectsObject effectsObject = effectsObjects.get(i);
            subtitleEffects.add(new SubtitleEffectsObject(effectsObject));
        }
        // Set last, after all fields are copied, so the copy reports dirty exactly when the source
        // does.
        this.dirty = wordInfo.isDirty();
    }

    @Override
    public boolean equals(Object o) {
        // Compares text, start and end time, stroke color, font path, font size, letter spacing,
        // text color, scaleX, animation and effect type; scaleY, rotation, ratios, opacity, label
        // and id are ignored. anchor uses ==, so two subtitles are equal only when they share one
        // anchor array, as a fresh copy does; equal but separate arrays make them differ.
        if (o != null && o instanceof WordInfo) {
            WordInfo wordInfo = (WordInfo) o;
            return TextUtils.equals(getText(), wordInfo.getText())
                    && getStartTime() == wordInfo.getStartTime()
                    && getEndTime() == wordInfo.getEndTime()
                    && getStrokeColor() == wordInfo.getStrokeColor()
                    && TextUtils.equals(getFontPath(), wordInfo.getFontPath())
                    && getFontSize() == wordInfo.getFontSize()
                    && getLetterSpacing() == wordInfo.getLetterSpacing()
                    && getTextColor() == wordInfo.getTextColor()
                    && getScaleX() == wordInfo.getScaleX()
                    && anchor == wordInfo.getAnchor()
                    && animation == wordInfo.getAnimation()
                    && effectType == wordInfo.getEffectType()
                    ;

        }
        return false;
    }

    public int getId() {
        return id;
    }

    /**
     * 字幕内容
     */
    public String getCaption() {
        return getText();
    }

    /**
     * 中心点坐标 (x, y)，相对预览尺寸的比例
     */
    public float[] getPosition() {
        return getAnchor();
    }

    public void setPosition(float[] position) {
        setAnchor(position);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        markDirty();
    }

    public Double getXRatio() {
        return xRatio;
    }

    public void setXRatio(Double xRatio) {
        this.xRatio = xRatio;
        markDirty();
    }

    public Double getYRatio() {
        return yRatio;
    }

    public void setYRatio(Double yRatio) {
        this.yRatio = yRatio;
        markDirty();
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
        markDirty();
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
        markDirty();
    }

    /**
     * 填充色，即文字颜色
     */
    public void setFillColor(int color) {
        // Goes through setTextColor, so it marks the subtitle dirty.
        setTextColor(color);
    }

    /**
     * WordInfo has no setter for this; the value only arrives through a Parcel or the copy
     * constructor, and is null otherwise.
     */
    public String getImagePath() {
        return imagePath;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        markDirty();
    }

    /**
     * 获取字幕颜色
     *
     * @return 字幕颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置字幕颜色
     *
     * @param textColor 字幕颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        markDirty();
    }

    /**
     * 获取字体路径
     *
     * @return 字体路径
     */
    public String getFontPath() {
        return fontPath;
    }

    /**
     * 设置字体路径
     *
     * @param fontPath 字体路径
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        markDirty();
    }

    /**
     * 获取X轴方向的缩放
     *
     * @return X轴方向的缩放
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * 设置X轴方向的缩放
     *
     * @param scaleX X轴方向的缩放
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        markDirty();
    }

    /**
     * 获取Y轴方向的缩放
     *
     * @return Y轴方向的缩放
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * 设置Y轴方向的缩放
     *
     * @param scaleY Y轴方向的缩放
     */
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        markDirty();
    }

    /**
     * @return 获取字幕特效列表
     */
    public ArrayList<SubtitleEffectsObject> getSubtitleEffects() {
        // Returns the live list; changes made through it, or through the add and clear methods
        // below, do not mark the subtitle dirty.
        return subtitleEffects;
    }

    /**
     * 清空字幕特效对象列表
     */
    public void clearSubtitleEffects() {
        // Empties the list without calling release on the removed effect objects.
        subtitleEffects.clear();
    }

    /**
     * 添加一字幕特效的对象
     *
     * @param effectsObject 字幕特效对象
     */
    public void addSubtitleEffect(SubtitleEffectsObject effectsObject) {
        subtitleEffects.add(effectsObject);
    }

    /**
     * 标记字幕信息已被修改
     */
    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The only way back to clean, short of building a new object.
     */
    public void clearDirty() {
        dirty = false;
    }
}
