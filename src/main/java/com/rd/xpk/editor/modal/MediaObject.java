/*
 * Base class for editor items, mirroring each item's values in a native object created in the
 * constructor and addressed by m_lNativeHandle. Values are read and written by numbered keys:
 * scalars, paired 32-bit values packed into one long, rects packed 16 bits per side, a segment
 * array (key 3) with paths under keys 100 and up, and a flag array (key 4). Subclasses report a
 * type code from getType; the constructors write that code and assign an id from hashCode.
 * Parcelling writes a Java-side state, keys 0 to 23 as longs, then each segment's duration and
 * path, and reading must follow that order. Native memory is freed by release or finalize.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class MediaObject implements Parcelable {
    static {
        native_init();
    }

    /**
     * Non-zero while a native object is attached; release and finalize act only then.
     */
    protected long m_lNativeHandle;
    /**
     * Integer.MIN_VALUE marks an item with no index. setIndex stores the index here, and it is
     * parcelled first.
     */
    private int state = Integer.MIN_VALUE;

    protected MediaObject() {
        // getType runs here before any subclass field initializer, so overrides must not depend on
        // subclass fields.
        native_setup(null);
        native_setData(0, getType());
    }

    public MediaObject(MediaObject mediaObject) {
        native_setup(mediaObject);
        // The copy gets its own hashCode id, so MediaObjectGroup, which keys children by id,
        // treats it as a different item.
        setId(hashCode());
        native_setData(0, getType());
    }

    protected abstract int getType();

    protected void setId(int id) {
        native_setData(1, id);
    }


    public boolean setClipRange(int startTime, int endTime) { // 设置媒体的截取的位置
        // Example with duration 5000: (1000, 3000) is accepted; (3000, 1000) and any start of 5000
        // or more are rejected and nothing is written. The end is not checked against the
        // duration.
        if (endTime > 0 && startTime < getDuration() && (startTime < endTime || (startTime == endTime && 0 == startTime))) {
            native_setData(5, startTime);
            native_setData(6, endTime);
            return true;
        }
        return false;
    }

    public int getClipStart() {
        return native_getInteger(5);
    }

    public int getClipEnd() {
        int end = native_getInteger(6);
        // A stored end of 0 means no clip end was set, so the full duration is returned.
        return end == 0 ? getDuration() : end;
    }

    /**
     * 设置移动距离
     */
    public void setMargins(int marginLeft, int marginTop) {
        native_setData(9, marginLeft);
        native_setData(10, marginTop);
    }


    protected void setHeight(int height) {
        if (height >= 0) {
            // Keeps the width in the high 32 bits of key 2 and replaces the low 32 bits; negative
            // heights are ignored.
            native_setData(2, (native_getLong(2) >> 32 << 32) | height);
        }
    }

    public String getPath() {
        return getPathAt(0);
    }

    protected String getPathAt(int i) {
        // Paths are stored as bytes under key 100 + index, the same bytes addSegment writes with
        // the default charset.
        byte[] path = native_getByteArray(100 + i);
        return path != null ? new String(path) : null;
    }

    /**
     * @return 获取媒体的长度 会根据截取长度来判断
     */
    public int getClipDuration() {
        return Math.max(getClipEnd() - getClipStart(), 0);
    }

    protected void setWidth(int width) {
        if (width >= 0) {
            native_getLong(2);
            // getHeight is virtual, so in ImageObject the low word is the rotation-aware height.
            native_setData(2, ((long) width << 32) | getHeight());
        }
    }

    /**
     * 设置时间轴
     */
    protected boolean setTimeline(int startTime, int endTime) {
        // Stores start and end unvalidated and always returns true.
        native_setData(7, startTime);
        native_setData(8, endTime);
        return true;
    }

    protected boolean addSegment(int index, long duration, String path) {
        // A negative or out-of-range index appends. Example: with one segment, addSegment(1, 0, p)
        // appends, and the path goes to key 101.
        int newIndex = (index < 0 || index >= native_getArrayDataSize(3)) ? 1 : 0; // 判断是否强制在末尾添加
        // Durations are stored ×1000; getDurationAt divides them back.
        native_setArrayData(3, index, duration * 1000);
        if (newIndex != 0) {
            // After an append, the path slot follows the array's new last element.
            index = native_getArrayDataSize(3) - 1;
        }
        return native_setData(100 + index, path == null ? null : path.getBytes()) >= 0;
    }

    protected long getDurationAt(int index) {
        long duration = native_getArrayData(3, index);
        // Negative stored durations read as 0.
        return duration >= 0 ? duration / 1000 : 0;
    }


    protected void setDuration(int duration) {
        native_setData(3, duration);
    }

    public void setPath(String path) {
        addSegment(0, 0, path);
    }

    protected void setOutputWidth(int width) {
        if (width >= 0) {
            // Output width is the high 32 bits of key 22 and output height the low 32; each setter
            // keeps the other half.
            native_setData(22,
                    (native_getLong(22) & 0xFFFFFFFFL) | ((long) width << 32));
        }
    }

    public int getDuration() {
        return native_getInteger(3);
    }

    protected void setOutputHeight(int height) {
        if (height >= 0) {
            native_setData(22,
                    height | (native_getLong(22) >> 32 << 32));
        }
    }

    protected int getWidth() {
        return (int) (native_getLong(2) >> 32);
    }

    protected int getHeight() {
        // Masking with -1 keeps the low 32 bits, which setHeight writes.
        return (int) (native_getLong(2) & -1);
    }

    protected void setFlag(int flag, long value) {
        native_setArrayData(4, flag, value);
    }

    protected long getFlagAt(int flagIndex) {
        return native_getArrayData(4, flagIndex);
    }

    public void setSize(int width, int height) {

    }

    public int getTimelineStart() {
        return native_getInteger(7);
    }

    public int getTimelineEnd() {
        return native_getInteger(8);
    }

    public abstract MediaObject copy();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }


    /*-------------------------------------Native interface--------------------------------------*/

    protected long packRect(Rect rect) {
        long l = 0 | ((long) (rect.left < 0 ? rect.left + 65535 : rect.left) << 0);
        l = l | ((long) (rect.top < 0 ? rect.top + 65535 : rect.top) << 16);
        l = l | ((long) (rect.right < 0 ? 65535 + rect.right : rect.right) << 32);
        return ((long) (rect.bottom < 0 ? 65535 + rect.bottom : rect.bottom) << 48) | l;
    }

    protected long packRect(RectF rect) {
        // RectF sides are rounded to the nearest int before packing.
        return packRect(new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom)));
    }

    protected Rect unpackRect(long packedRect) {
        Rect dst = new Rect();
        dst.left = (int) (packedRect & 65535);
        // Any 16-bit value above 32767 is taken as a negative value offset by 65535.
        if (dst.left > 32767) {
            dst.left -= 65535;
        }
        dst.top = (int) ((packedRect >> 16) & 65535);
        if (dst.top > 32767) {
            dst.top -= 65535;
        }
        dst.right =
                (int) ((packedRect >> 32) & 65535);
        if (dst.right > 32767) {
            dst.right -= 65535;
        }
        dst.bottom = (int) ((packedRect >> 48) & 65535);
        if (dst.bottom > 32767) {
            dst.bottom -= 65535;
        }
        return dst;
    }

    /*-------------------------------------Parcelable interface----------------------------------*/

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel in) {
        int count = 0;
        // Field order must mirror writeToParcel exactly: state, 24 longs, segment count, then each
        // duration and path.
        state = in.readInt();
        for (int i = 0; i <= 23; i++) {
            native_setData(i, in.readLong());
        }
        count = in.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Durations arrive in the /1000 form that getDurationAt wrote; addSegment
                // multiplies them again.
                addSegment(i, in.readLong(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int count = 0;
        parcel.writeInt(state);
        for (int key = 0; key <= 23; key++) {
            // Keys 0 to 23 are written as raw longs, including the id (key 1), the frame key (23)
            // and the packed sizes and rects.
            parcel.writeLong(native_getLong(key));
        }
        count = native_getArrayDataSize(3);
        parcel.writeInt(count);
        if (count > 0) {
            for (int i2 = 0; i2 < count; i2++) {
                parcel.writeLong(getDurationAt(i2));
                parcel.writeString(getPathAt(i2));
            }
        }
    }

    protected void finalize() throws Throwable {
        if (this.m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    public void release() {
        if (this.m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    protected final native long native_getArrayData(int type, int index);

    protected final native int native_getArrayDataSize(int type);

    protected final native byte[] native_getByteArray(int type);

    protected final native int native_getInteger(int type);

    protected final native long native_getLong(int type);

    protected final native int native_removeArrayData(int type);

    private final native void native_finalize();

    protected final native void native_setArrayData(int type, int index, long value);

    protected final native int native_setData(int type, byte[] data);

    protected final native void native_setData(int type, int data);

    protected final native void native_setData(int type, long data);

    private static final native void native_init();

    private final native void native_setup(MediaObject mediaObject);

    @Override
    public String toString() {
        return String.format("%s,media path:%s,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d)",
                super.toString(), getPath(), getClipStart(), getClipEnd(),
                getTimelineStart(), getTimelineEnd(),
                getClipDuration(), getDuration()
        );
    }

    public int getId() {
        return native_getInteger(1);
    }

    public boolean isUnset() {
        // True until setIndex or setState stores a value, and again after resetState or prepare.
        return state == Integer.MIN_VALUE ? true : false;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Items with one frame key share their decoded frames. */
    public void setFrameKey(int key) {
        // Key 23 lies within the parcelled range, so the frame key survives parcelling.
        native_setData(23, key);
    }

    public int getFrameKey() {
        return native_getInteger(23);
    }

    /** Readies the item for another editor, which numbers it anew. */
    public boolean prepare() {
        // Only clears the index state and always returns true.
        resetState();
        return true;
    }

    /** The place of an item in the editor's list, which the list sorts by. */
    public void setIndex(int index) {
        setState(index);
    }

    /** Fits the item to the output frame. */
    public void setOutputSize(int width, int height) {
        setSize(width, height);
    }

    public void resetState() {
        this.state = Integer.MIN_VALUE;
    }

    public int getState() {
        return state;
    }

}
