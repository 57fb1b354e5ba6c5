/*
 * Models a still or generated image item, type code 0, whose rects, rotation, motion type and
 * flags are kept in numbered native keys. The source, target and preview rects are packed into
 * single longs by MediaObject.packRect. setSize derives the source rect from the image aspect
 * ratio and the Java-side fitMode, then, for motion types 2 and 3, a 5% larger target rect for a
 * zoom. Width and height swap when the display rotation is 90 or 270. Raw pixel bytes (key 0) and
 * fitMode are parcelled after the base fields, so readFromParcel must read them in that order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageObject extends MediaObject {
    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        public ImageObject createFromParcel(Parcel in) {
            ImageObject videoObject = new ImageObject();
            videoObject.readFromParcel(in);
            return videoObject;
        }

        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
    /**
     * 1 fits the whole image inside the frame; 2 fills the frame and overflows it. It is
     * recomputed by the path constructor, setPreviewRects and setRotation, and read only by
     * setSize.
     */
    protected int fitMode = 2;
    protected int duration;

    protected ImageObject() {
    }

    /**
     * Key 14 holds the source rect; an unset key (0) unpacks to an empty rect.
     */
    public Rect getSourceRect() {
        return unpackRect(native_getLong(14));
    }

    public int getMotionType() {
        return native_getInteger(13);
    }


    public Rect getPreviewRect() {
        return unpackRect(native_getLong(16));
    }

    public Rect getTargetRect() {
        return unpackRect(native_getLong(15));
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 0;
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    /**
     * Writes the preview pair to keys 16 and 17; a null rect stores 0, which unpacks as empty.
     */
    public void setPreviewRects(Rect srcRect, Rect dstRect) {
        native_setData(16, srcRect != null ? packRect(srcRect) : 0L);
        // With any motion type above 0, a missing or empty end rect copies a non-empty start rect
        // so the motion has a target.
        if (getMotionType() > 0 && srcRect != null && !srcRect.isEmpty() && (dstRect == null || dstRect.isEmpty())) {
            dstRect = new Rect(srcRect);
        }
        native_setData(17, dstRect != null ? packRect(dstRect) : 0L);
        // getFallbackRect returns the preview rect, so any non-empty srcRect here forces fitMode 1
        // whatever the aspect ratio.
        if (getAspectRatio() < 1.0F ||
                !getFallbackRect().isEmpty()) {
            this.fitMode = 1;
        } else {
            this.fitMode = 2;
        }

    }

    /**
     * @param srcRect    展示的图片区域
     * @param dstRect    屏幕区域
     */
    public void setRects(Rect srcRect, Rect dstRect, final int fallbackWidth, final int fallbackHeight) {
        // Source goes to key 14 and target to key 15. The output size (key 22) changes only when
        // both fallback sizes are positive, so passing 0 keeps the previous one.
        native_setData(14, srcRect != null ? packRect(srcRect) : 0L);
        native_setData(15, dstRect != null ? packRect(dstRect) : 0L);
        if (fallbackWidth > 0 && fallbackHeight > 0) {
            setOutputWidth(fallbackWidth);
            setOutputHeight(fallbackHeight);
        }
    }

    /**
     * @param srcRect        展示的图片区域
     * @param dstRect        屏幕区域
     */
    public void setRects(RectF srcRect, RectF dstRect, final int fallbackWidth, final int fallbackHeight) {
        // RectF coordinates are rounded to ints before packing.
        native_setData(14, srcRect != null ? packRect(srcRect) : 0L);
        native_setData(15, dstRect != null ? packRect(dstRect) : 0L);
        if (fallbackWidth > 0 && fallbackHeight > 0) {
            setOutputWidth(fallbackWidth);
            setOutputHeight(fallbackHeight);
        }
    }


    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must follow exactly the order of writeToParcel: base fields, then pixel bytes for key 0,
        // then fitMode.
        native_setData(0, in.createByteArray());
        this.fitMode = in.readInt();
    }

    public MediaObject copy() {
        return new ImageObject(this);
    }

    /**
     * The native values are copied by MediaObject; fitMode lives only in Java, so it is copied
     * here.
     */
    public ImageObject(ImageObject imageObject) {
        super(imageObject);
        this.fitMode = imageObject.fitMode;
    }

    public ImageObject(String path, int duration, int width, int height) {
        if (duration <= 0) {
            duration = 4000;// 默认四秒
        }
        setWidth(width);
        setHeight(height);
        setDuration(duration);
        setPath(path);
        // Sets motion type 3, the zoom-in case of setSize.
        setAnimated(true);
        // Example: 1080x1920 gives aspect 0.5625 < 1, so fitMode 1; 1920x1080 gives 1.78, so
        // fitMode 2 unless a preview rect is already set.
        if (getAspectRatio() < 1.0F ||
                !getFallbackRect().isEmpty()) {
            this.fitMode = 1;
        } else {
            this.fitMode = 2;
        }
    }

    /** Fills the image with raw pixel data. */
    public void fillBuffer(byte[] data, int stride, int height) {
        // stride is passed as the width.
        setImageData(data, stride, height);
    }

    /** The rect the image shows in, as computed for this kind of item. */
    public Rect getFrameRect() {
        // Goes through computeFrameRect and getRawRect, so subclasses can override either step;
        // here it ends at the source rect (key 14).
        return computeFrameRect();
    }

    protected Rect computeFrameRect() {
        return getRawRect();
    }

    protected Rect getRawRect() {
        return getSourceRect();
    }

    public void setFrameRects(Rect srcRect, Rect dstRect, int fallbackWidth, int fallbackHeight) {
        setRects(srcRect, dstRect, fallbackWidth, fallbackHeight);
    }

    public void clearFrameRects(Rect srcRect, Rect dstRect) {
        setPreviewRects(srcRect, dstRect);
    }

    /** How long the image fades in and out, in ms. */
    public void setFadeRange(int fadeIn, int fadeOut) {
        // fadeIn fills the high 32 bits and fadeOut the low 32. The mask keeps a negative fadeOut
        // from overwriting the high word. Example: (500, 300) packs as (500 << 32) | 300.
        native_setData(24, ((long) fadeIn << 32) | (fadeOut & 0xFFFFFFFFL));
    }

    /** The animated PNG drawn over the image. */
    public void setApngPath(String path) {
        setSegmentPath(path);
    }

    protected void setKind(int kind) {
        native_setData(25, kind);
    }

    public void setSilent(boolean silent) {
        // Flag slot 1; flag slot 0 is the mirror flag.
        setFlag(1, silent ? 1 : 0);
    }

    protected long encodeRect(Rect rect) {
        return packRect(rect);
    }

    protected Rect decodeRect(long value) {
        return unpackRect(value);
    }

    /** The part of the picture that is used. */
    public Rect getCropRect() {
        return getPreviewRect();
    }

    public void setCropRects(Rect srcRect, Rect dstRect) {
        setPreviewRects(srcRect, dstRect);
    }

    public void setCropRects(Rect srcRect, Rect dstRect, int fallbackWidth, int fallbackHeight) {
        setRects(srcRect, dstRect, fallbackWidth, fallbackHeight);
    }

    public void setCropRects(RectF srcRect, RectF dstRect, int fallbackWidth, int fallbackHeight) {
        setRects(srcRect, dstRect, fallbackWidth, fallbackHeight);
    }

    public void setCropRegion(Rect srcRect, Rect dstRect, int fallbackWidth, int fallbackHeight) {
        setRects(srcRect, dstRect, fallbackWidth, fallbackHeight);
    }

    public int getRotation() {
        return getDisplayRotation();
    }

    /** 1 mirrored, 0 not. */
    public int getFlip() {
        // Returns 1 only when flag slot 0 is exactly 1.
        return isMirrored() ? 1 : 0;
    }

    public void setFlip(int flip) {
        // Only 1 counts as mirrored; any other value clears the flag.
        setMirrored(flip == 1);
    }

    void setTransitionIn(Transition transition) {
        setInTransition(transition);
    }

    void setTransitionOut(Transition transition) {
        setOutTransition(transition);
    }

    void setInTransition(Transition transition) {
        // Only the transition's id is stored (key 11, or key 12 for the out transition); a null
        // transition throws here.
        native_setData(11, transition.getId());
    }

    public void setSegmentPath(String path) {
        addSegment(1, 0, path);
    }

    public void setMirrored(boolean isMirrored) {
        setFlag(0, isMirrored ? 1 : 0);
    }

    /**
     * Null or empty data is ignored entirely. Otherwise the path is cleared first, so the item is
     * driven by the bytes in key 0.
     */
    public void setImageData(byte[] data, int width, int height) {
        if (data != null && data.length > 0) {
            setPath(null);
            setWidth(width);
            setHeight(height);
            native_setData(0, data);
        }
    }


    public int getUnrotatedHeight() {
        return super.getHeight();
    }

    public int getUnrotatedWidth() {
        return super.getWidth();
    }

    public int getTiltAngle() {
        return native_getInteger(21);
    }

    public void setTiltAngle(int tilt) {
        native_setData(21, tilt);
    }

    /**
     * Uses the preview rect when one is set, otherwise the rotation-aware width and height.
     * Example: a 1920x1080 image rotated 90 gives 1080/1920 = 0.5625. A zero height gives Infinity
     * or NaN from float division.
     */
    public float getAspectRatio() {
        Rect fallback = getFallbackRect();
        return fallback.isEmpty() ? ((float) getWidth()) / ((float) getHeight()) : ((float) fallback.width()) / ((float) fallback.height());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getDisplayRotation() {
        return native_getInteger(20);
    }

    public void setDisplayRotation(int displayRotation) {
        // A mirrored item always stores rotation 0.
        native_setData(20, isMirrored() ? 0 : displayRotation);
    }

    @Override
    public int getWidth() {

        // For rotations that are odd multiples of 90, the stored width and height swap.
        return getDisplayRotation() % 180 == 0 ? getUnrotatedWidth() : getUnrotatedHeight();
    }

    protected Rect getFallbackRect() {
        return getPreviewRect();
    }

    public boolean isMirrored() {
        return 1 == getFlagAt(0);
    }

    public void setRotation(int rotate) {
        // Reduces modulo 360 (450 becomes 90, -90 stays -90). -90 % 180 is non-zero, so negative
        // quarter turns still swap the dimensions. Unlike setDisplayRotation, this ignores the
        // mirror flag and recomputes fitMode.
        native_setData(20, rotate % 360);
        if (getAspectRatio() < 1.0F ||
                !getFallbackRect().isEmpty()) {
            this.fitMode = 1;
        } else {
            this.fitMode = 2;
        }
    }

    public int getFitMode() {
        return this.fitMode;
    }


    @Override
    public void setDuration(int duration) {

        super.setDuration(duration);
    }

    /**
     * Computes the source rect for an output frame of width x height. When the image aspect
     * matches the frame aspect, the whole frame is used.
     */
    @Override
    public void setSize(int width, int height) {
        // 只有在不同比例的时候 才强处理资源
        Rect dstRect = new Rect(0, 0, width, height);
        float aspect = getAspectRatio();  // 图片的缩放比
        if (aspect != ((float) width) / ((float) height)) {// 如果不相等 就会产生拉伸
            switch (getFitMode()) {
                // Any fitMode other than 2 fits inside the frame. Example: aspect 0.5625 in
                // 1920x1080 gives width 607, so left = 656 and right = 1263, with full height.
                default:
                    int fallbackWidth = (int) (height * aspect); // 需要的图片的长度
                    if (width >= fallbackWidth) {
                        dstRect.left = (width - fallbackWidth) / 2;
                        dstRect.right = dstRect.left + fallbackWidth;
                        dstRect.top = 0;
                        dstRect.bottom = height;
                    } else {  // 在图片的高度上 居中显示
                        int fallbackHeight = (int) (width / aspect);
                        dstRect.left = 0;
                        dstRect.right = width;
                        dstRect.top = (height - fallbackHeight) / 2;
                        dstRect.bottom = dstRect.top + fallbackHeight;
                    }
                    break;
                // Fills the frame and overflows it. Example: aspect 2.0 in 1920x1080 gives
                // fitWidth 2160 and fitHeight 1080, so left = -120 and right = 2040; packRect
                // keeps such negative coordinates.
                case 2:
                    float r = ((float) width) / ((float) height);
                    int fitWidth = r > aspect ? width : (int) (height * aspect);
                    int fitHeight = r < aspect ? height : (int) (width / aspect);
                    dstRect.left = (width - fitWidth) / 2;
                    dstRect.right = dstRect.left + fitWidth;
                    dstRect.top = (height - fitHeight) / 2;
                    dstRect.bottom = dstRect.top + fitHeight;
                    break;
            }
        }
        // Stores the base rect as the source with an empty target; motion types other than 2 and 3
        // keep only this.
        setRects(dstRect, null, width, height);
        if (getMotionType() == 3) { // 放大
            RectF srcRect = new RectF(dstRect);
            RectF dstRect2 = new RectF();
            Matrix matrix = new Matrix();  // 按当前比例进行放大
            // Scales 1.05 about the frame centre. Example: 0,0,1920,1080 maps to
            // -48,-27,1968,1107, and the zoom-in runs from the base rect to that larger rect.
            matrix.setScale(1.05F, 1.05F,
                    width / 2f,
                    height / 2f);
            matrix.mapRect(dstRect2, srcRect);
            setRects(srcRect, dstRect2, width, height);
        } else if (getMotionType() == 2) { // 缩小
            RectF srcRect = new RectF(dstRect);
            RectF dstRect2 = new RectF();
            Matrix matrix = new Matrix();
            matrix.setScale(1.05F, 1.05F,
                    width / 2f,
                    height / 2f);
            matrix.mapRect(dstRect2, srcRect);
            // Zoom-out swaps the pair, running from the enlarged rect back to the base rect.
            setRects(dstRect2, srcRect, width, height);
        }
    }

    void setOutTransition(Transition transition) {
        native_setData(12, transition.getId());
    }

    /**
     * true selects motion type 3 (zoom in) and false selects 2 (zoom out), as setSize reads them.
     */
    public void setAnimated(boolean animated) {
        if (animated) {
            setMotionType(3);
        } else {
            setMotionType(2);
        }
    }

    public void setMotionType(int type) {
        native_setData(13, type);
    }

    @Override
    public int getHeight() {
        return getDisplayRotation() % 180 == 0 ? getUnrotatedHeight() : getUnrotatedWidth();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Writes the pixel bytes and fitMode after the base fields; readFromParcel reads them in
        // the same order.
        parcel.writeByteArray(native_getByteArray(0));
        parcel.writeInt(this.fitMode);
    }
}
