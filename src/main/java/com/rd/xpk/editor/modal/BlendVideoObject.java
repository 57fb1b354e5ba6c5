/*
 * Represents an image item that blends in a second source, reporting type code 6. The constructor
 * stores the main path in segment 0 and the second path in segment 1. It also writes the fit mode
 * into flag slot 0, the slot that ImageObject.isMirrored reads. Blocking setSegmentPath means
 * segment 1 can only be set at construction. Parcelling and copying add nothing to ImageObject's.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class BlendVideoObject extends ImageObject {
    public static final Parcelable.Creator<BlendVideoObject> CREATOR = new Parcelable.Creator<BlendVideoObject>() {
        public BlendVideoObject createFromParcel(Parcel in) {
            BlendVideoObject videoObject = new BlendVideoObject();
            videoObject.readFromParcel(in);
            return videoObject;
        }

        public BlendVideoObject[] newArray(int size) {
            return new BlendVideoObject[size];
        }
    };

    private BlendVideoObject() {
    }

    public BlendVideoObject(BlendVideoObject blendVideoObject) {
        super(blendVideoObject);
    }

    public BlendVideoObject(String path, int duration, int width, int height) {
        // Uses blend flag 2 and no second path; with a null path, addSegment stores null bytes for
        // segment 1.
        this(path, duration, width, height, 2, null);
    }

    public BlendVideoObject(String path, int duration, int width, int height, int fitMode, String path2) {
        setDuration(duration);
        setWidth(width);
        setHeight(height);
        // Flag slot 0 is also read by isMirrored, so a value of 1 here makes the item report
        // itself as mirrored.
        setBlendFlag(fitMode);
        setPath(path);
        // Index 1 is the same slot that ImageObject.setSegmentPath and setApngPath fill.
        addSegment(1, 0,
                path2);
    }

    private void setBlendFlag(int fitMode) {
        setFlag(0, fitMode);
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 6;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public void setSegmentPath(String path) {
        // Always throws, so no caller can replace the second path after construction.
        throw new IllegalArgumentException("not support!");

    }

    @Override
    public boolean setTimeline(int startTime, int endTime) {
        return super.setTimeline(startTime, endTime);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }


    @Override
    public MediaObject copy() {
        return new BlendVideoObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
