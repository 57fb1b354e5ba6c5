/*
 * Represents a subtitle or effect layer as an image item with type code 5. Its placement, motion,
 * fade, time range and flag values are set directly rather than derived from an output size, since
 * setSize does nothing. The constructors set only the size and optionally the path; the motion
 * type is not set and fitMode keeps its field default of 2. Extra segments can be appended with
 * addSegment(duration, path). Parcelling and copying are those of ImageObject.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleEffectsObject extends ImageObject {
    public static final Parcelable.Creator<SubtitleEffectsObject> CREATOR = new Parcelable.Creator<SubtitleEffectsObject>() {
        public SubtitleEffectsObject createFromParcel(Parcel in) {
            SubtitleEffectsObject subtitleEffectsObject = new SubtitleEffectsObject();
            subtitleEffectsObject.readFromParcel(in);
            return subtitleEffectsObject;
        }

        public SubtitleEffectsObject[] newArray(int size) {
            return new SubtitleEffectsObject[size];
        }
    };

    protected SubtitleEffectsObject() {
    }

    public SubtitleEffectsObject(SubtitleEffectsObject subtitleEffectsObject) {
        super(subtitleEffectsObject);
    }

    /**
     * No duration is stored here, unlike ImageObject's path constructor.
     */
    public SubtitleEffectsObject(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public SubtitleEffectsObject(String path, int width, int height) {
        setPath(path);
        setWidth(width);
        setHeight(height);
    }


    @Override
    protected int getType() {
        setId(hashCode());
        return 5;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    /** Moves from the start rect to the end rect. */
    public void setAnimationRect(Rect start, Rect end, int width, int height) {
        // Start becomes the source rect (key 14) and end the target rect (key 15). The output size
        // changes only when width and height are both positive.
        setRects(start, end, width, height);
    }

    public void setAnimationType(int type) {
        setMotionType(type);
    }

    public void setClipRect(Rect srcRect, Rect dstRect) {
        setPreviewRects(srcRect, dstRect);
    }

    public void setFadeDuration(int fadeIn, int fadeOut) {
        setFadeRange(fadeIn, fadeOut);
    }

    public void setTimeRange(int startTime, int endTime) {
        // Stored unvalidated; a group keeps a non-zero time range instead of laying the item out.
        setTimeline(startTime, endTime);
    }

    public void setBaseValue(int value) {
        // Flag slot 0 is the slot that isMirrored reads, so a value of 1 reports the item as
        // mirrored.
        setFlag(0, value);
    }

    public void setAltValue(int value) {
        // Flag slot 1 is the slot setSilent writes.
        setFlag(1, value);
    }

    @Override
    public void setSize(int width, int height) {

    }

    public boolean addSegment(long duration, String path) {
        // Index -1 always appends, so each call adds a new segment and stores its path under the
        // next key from 100.
        return addSegment(-1, duration, path);
    }

    @Override
    public boolean setTimeline(int startTime, int endTime) {
        return super.setTimeline(startTime, endTime);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }
}
