/*
 * Holds the two images a transition joins, both as the originals passed in and as working copies,
 * and drives how a subclass sets them up. A subclass constructor passes the originals to the base
 * constructor, builds the copies with initImages, then calls link so the originals point at this
 * transition. The first setSize call runs the subclass prepare, which usually starts with
 * adjustClipRanges, and then hands both copies' native handles over. Parceling stores only the
 * prepared flag, the duration and the copies, so an unparceled transition has no originals and
 * pickFirst and pickSecond return the copies.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

/**
 * Transition effect between two images(videos).
 */
public abstract class Transition extends MediaObject {
    /**
     * Transition length in ms; the subclass setDuration methods clamp it to a minimum, and
     * getDuration and getClipDuration both return it unchanged.
     */
    protected int duration = 0;
    /**
     * Working copies made by initImages; these are the objects prepared, passed to native code,
     * parceled, released and finalized.
     */
    private ImageObject firstImage;
    private ImageObject secondImage;
    /**
     * Originals from the constructor; they are never released or parceled here, and they stay null
     * after unparceling or with the no-argument constructor.
     */
    private ImageObject firstSource;
    private ImageObject secondSource;
    /**
     * Holds prepare's result from the first setSize call, so prepare runs again only if it
     * returned false; it is parceled.
     */
    private boolean prepared;

    protected Transition() {

    }

    /**
     * Construct transition effect with two images. The given objects are kept as sources, the
     * working copies are created by initImages.
     *
     * @param first  first ImageObject/VideoObject.
     * @param second second ImageObject/VideoObject.
     */
    protected Transition(ImageObject first, ImageObject second) {
        firstSource = first;
        secondSource = second;
    }

    protected void refreshFrames() {
        firstImage.setFrameKey(firstImage.hashCode());
        secondImage.setFrameKey(firstImage.hashCode());
    }

    @Override
    protected int getType() {
        // Keys this transition's frames by its own hash code each time the type is asked for;
        // VideoObject does the same and returns 1.
        setFrameKey(hashCode());
        return 2;
    }

    /**
     * With real true and an original present, returns the original, whose rects prepare reads;
     * otherwise returns the working copy that prepare changes.
     */
    protected ImageObject pickFirst(boolean real) {
        return (firstSource != null && real) ? firstSource : firstImage;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Read in the order writeToParcel writes: prepared byte, duration, then a presence byte
        // before each copy.
        prepared = source.readByte() == 1;
        duration = source.readInt();
        if (source.readByte() == 1) {
            firstImage = source.readParcelable(ImageObject.class.getClassLoader());
        }

        if (source.readByte() == 1) {
            secondImage = source.readParcelable(ImageObject.class.getClassLoader());
        }
    }

    protected void link(ImageObject it0, ImageObject it1) {
        // it0 is the image being left, so this becomes its outgoing transition; it1 gets it as its
        // incoming one.
        it0.setTransitionOut(this);
        it1.setTransitionIn(this);
    }

    protected void initImages(ImageObject it0, ImageObject it1, boolean fixed) {
        // With fixed true even a video is copied as a plain ImageObject, so the copy is not a
        // VideoObject.
        if (it0 instanceof VideoObject && !fixed) {
            firstImage = new VideoObject((VideoObject) it0);
        } else {
            firstImage = new ImageObject(it0);
        }

        firstImage.setFrameKey(it0.getFrameKey());

        if (it1 instanceof VideoObject && !fixed) {
            secondImage = new VideoObject((VideoObject) it1);
        } else {
            secondImage = new ImageObject(it1);
        }

        secondImage.setFrameKey(it1.getFrameKey());

    }

    @Override
    public void release() {
        // Only the working copies are released and cleared; the originals stay with the caller.
        super.release();
        if (null != firstImage) {
            firstImage.release();
            firstImage = null;
        }

        if (null != secondImage) {
            secondImage.release();
            secondImage = null;
        }

    }

    /**
     * Trims the copies to the transition: the first keeps its last duration ms, the second its
     * first, clamped to each clip. With duration 1000, a first clip 0..5000 becomes 4000..5000 and
     * a second clip 2000..8000 becomes 2000..3000.
     */
    protected void adjustClipRanges() {
        if (null != firstImage) {
            int start = Math.max(0, firstImage.getClipEnd() - duration);
            int end = firstImage.getClipEnd();
            firstImage.setClipRange(start, end);
        }

        if (null != secondImage) {
            int start = secondImage.getClipStart();
            int end = Math.min(secondImage.getClipEnd(), start + duration);
            secondImage.setClipRange(start, end);
        }

        if (null != firstImage && null != secondImage) {
            if (firstImage.getClipDuration() != secondImage.getClipDuration()) {
                // If the durations still differ, a video copy is cut to the shorter one, scaled by
                // its speed, since VideoObject divides its raw span by speed. Example: first video
                // at speed 2 spanning 1000 raw gives 500, second at speed 1 gives 1000, so the
                // second becomes 2000..2500. This local hides the field.
                int duration = Math.min(firstImage.getClipDuration(), secondImage.getClipDuration());
                if (firstImage instanceof VideoObject) {
                    if (firstImage.getClipDuration() != duration) {
                        int start = firstImage.getClipEnd() - (int) (((VideoObject) firstImage).getSpeed() * duration);
                        int end = firstImage.getClipEnd();
                        firstImage.setClipRange(start, end);
                    }
                }

                if (secondImage instanceof VideoObject) {
                    if (secondImage.getClipDuration() != duration) {
                        int start = secondImage.getClipStart();
                        int end = start + (int) (((VideoObject) secondImage).getSpeed() * duration);
                        secondImage.setClipRange(start, end);
                    }
                }
            }

        }

    }

    public abstract boolean prepare();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which throws RuntimeException here unless a subclass overrides it.
        return copy();
    }

    /**
     * Create an transition with the same type.
     *
     * @param first  first ImageObject
     * @param second second ImageObject
     * @return new Transition which has the same parameters.
     */
    public abstract Transition create(ImageObject first, ImageObject second);

    protected ImageObject firstImage() {
        return pickFirst(false);
    }

    protected ImageObject pickSecond(boolean real) {
        return (secondSource != null && real) ? secondSource : secondImage;
    }

    protected ImageObject secondImage() {
        return pickSecond(false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (null != firstImage) {
            firstImage.finalize();
            firstImage = null;
        }

        if (null != secondImage) {
            secondImage.finalize();
            secondImage = null;
        }

    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public MediaObject copy() {
        throw new RuntimeException("Not support!");
    }

    @Override
    public int getClipDuration() {
        return duration;
    }

    /**
     * set the frame size, prepare the transition animation on first call and pass both images to
     * the native side.
     *
     * @param videoWidth  frame width.
     * @param videoHeight frame height.
     */
    @Override
    public void setSize(int videoWidth, int videoHeight) {
        synchronized (this) {
            synchronized (this) {
                setWidth(videoWidth);
                setHeight(videoHeight);

                // prepare runs after the size is set because subclasses build their rects from
                // getWidth and getHeight; both copies must already exist.
                if (!prepared) {
                    prepared = prepare();
                }

                // Both copies' handles go to slots 0 and 1 of array 2 on every call, not only the
                // first.
                native_setArrayData(2, 0, firstImage.m_lNativeHandle);
                native_setArrayData(2, 1, secondImage.m_lNativeHandle);
            }

        }
    }

    protected void initImages(ImageObject it0, ImageObject it1) {
        initImages(it0, it1, false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (prepared ? 1 : 0));

        dest.writeInt(duration);

        if (null != this.firstImage) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.firstImage, flags);
        } else {
            dest.writeByte((byte) 0);
        }

        if (null != secondImage) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.secondImage, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
