package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * represent a video item inside the virtual video.
 */
public class VideoObject extends ImageObject {

    /**
     * create VideoObject directly.
     *
     * @param kind   value passed to setKind.
     * @param width  the video image width.
     * @param height the video image height.
     */
    public VideoObject(int kind, int width, int height) {
        // New objects start with factor 100 and duration 1.
        setKind(kind);
        setWidth(width);
        setHeight(height);
        setFactor(100);
        setDuration(1);
    }

    /**
     * create VideoObject from another VideoObject
     *
     * @param videoObject source video object.
     */
    public VideoObject(VideoObject videoObject) {
        super(videoObject);
    }

    /**
     * create VideoObject from path
     *
     * @param filePath video file path.
     * @param duration the video duration in ms.
     * @param width    the video image width.
     * @param height   the video image height.
     */
    public VideoObject(String filePath, int duration, int width, int height) {
        this(0, width, height);
        setDuration(duration);
        setPath(filePath);
    }

    private VideoObject() {
        super();
        setDuration(1);
    }

    /**
     * Speed is stored natively as an integer percent: 1.5 is stored as 150 and read back as 1.5.
     */
    public float getSpeed() {
        return (float) native_getInteger(19) / 100f;
    }

    /**
     * set this video object's speed, range from 0.25 to 4.0f.
     *
     * @param speed video new speed
     * @return return false if speed out of range.
     */
    public boolean setSpeed(float speed) {
        // NaN also fails this check. The value is truncated on store, so 0.333 stores 33 and reads
        // back as 0.33.
        if (!(speed >= 0.25 && speed <= 4.0F)) {
            return false;
        }
        native_setData(19, (int) (100 * speed));
        return true;
    }

    @Override
    public final void fillBuffer(byte[] array, int stride, int height) {
        return;
    }

    @Override
    protected int getType() {
        setFrameKey(hashCode());
        return 1;
    }

    /**
     * add a new region with its duration to video object.
     *
     * @param rectRegion region rect.
     * @param duration   region duration.
     */
    public void addRegion(Rect rectRegion, int duration) {
        // Rect and duration are appended (-1) to two parallel native arrays, 0 and 1; entries at
        // the same index form one region.
        native_setArrayData(0, -1, encodeRect(rectRegion));
        native_setArrayData(1, -1, (long) duration);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Mirrors writeToParcel: a count, then rect and duration pairs.
        int regionNum = source.readInt();
        for (int i = 0; i < regionNum; ++i) {
            native_setArrayData(0, -1, source.readLong());
            native_setArrayData(1, -1, source.readLong());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    protected Rect computeFrameRect() {
        Rect frameRect = getRawRect();
        // Falls back to the first region's rect when the raw rect is empty.
        if (frameRect.isEmpty() && getRegionCount() > 0) {
            frameRect = getRegion(0).rect;
        }
        return frameRect;
    }

    @Override
    public final void setSilent(boolean silent) {
    }

    public void setRegion(Rect rectRegion, int duration) {
        addRegion(rectRegion, duration);
    }

    /**
     * Timeline time per time of the split strip. The strip plays the clip at its speed, as the
     * timeline does, so the two run alike; setTimelineRange takes the speed into account.
     */
    public float getTimelineScale() {
        return 1;
    }

    /**
     * Puts the video at [startTime, endTime] of its timeline and limits it to the part of its clip
     * that plays there: timeline time counts from the timeline's start, at the video's speed.
     */
    public void setTimelineRange(int startTime, int endTime) {
        int from = getTimelineStart();
        int clipStart = getClipStart();
        setClipRange(clipStart + Math.round((startTime - from) * getSpeed()),
                clipStart + Math.round((endTime - from) * getSpeed()));
        setTimeline(startTime, endTime);
    }

    /**
     * Set clip factor, the constructor sets 100.
     *
     * @param factor factor value.
     */
    public void setFactor(int factor) {
        native_setData(18, factor);
    }

    public int getFactor() {
        return native_getInteger(18);
    }

    @Override
    public MediaObject copy() {
        return new VideoObject(this);
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        duration = 1;
    }

    @Override
    public int getClipDuration() {
        // Clip length in output time is the source length divided by speed, so 3000 at speed 2.0
        // gives 1500. Speed 0 leaves it unscaled.
        return getSpeed() != 0 ? (int) (super.getClipDuration() / getSpeed()) : super.getClipDuration();
    }

    @Override
    public String toString() {
        return String.format("%s,speed(%.3f),factor(%d)", super.toString(), getSpeed(), getFactor());
    }

/**
 * get region count
 */
    public int getRegionCount() {
        return native_getArrayDataSize(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int regionCount = getRegionCount();
        dest.writeInt(regionCount);
        for (int i = 0; i < regionCount; ++i) {
            dest.writeLong(native_getArrayData(0, i));
            dest.writeLong(native_getArrayData(1, i));
        }
    }

/**
 * remove region data, true if both the rect and the duration data were removed.
 */
    public boolean removeRegion() {
        // Both removals always run. The result is true only when each reports an index of 0 or
        // more.
        boolean rectRemoved = native_removeArrayData(0) >= 0;
        boolean durationRemoved = native_removeArrayData(1) >= 0;
        return rectRemoved && durationRemoved;
    }

    /**
     * get a region at specific position.
     */
    public Region getRegion(int index) {
        Region region = new Region();
        region.rect = decodeRect(native_getArrayData(0, index));
        region.value = (int) native_getArrayData(1, index);
        return region;
    }

/**
 * region data holder
 */
    public static class Region {
/**
   * region rect.
   */
        public Rect rect;

/**
   * region duration
   */
        public int value;
    }

/**
 * create constructor for android.os.parcelable.
 */
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        public VideoObject createFromParcel(Parcel in) {
            // Built with the private constructor, which sets duration 1; every other field comes
            // from the parcel.
            VideoObject photo = new VideoObject();
            photo.readFromParcel(in);
            return photo;
        }

        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };
}
