/*
 * Slides the first image out to the left and the second in from the right, each by one frame
 * width. prepare, run on the first setSize, trims clips, then gives each working copy a start and
 * an end rect taken from the originals, falling back to the full frame.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * create a transition from right to left.
 */
public class TransitionLeft extends Transition {
    private TransitionLeft() {
    }

    /**
     * create a transition from right to left.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration animation duration in ms, at least 1000.
     */
    public TransitionLeft(ImageObject it0, ImageObject it1, int nDuration) {
        super(it0, it1);
        setDuration(nDuration);
        initImages(it0, it1);
        link(it0, it1);
    }

    public void setDuration(int duration) {
        // Clamps to at least 1000 ms.
        this.duration = Math.max(duration, 1000);
    }

    @Override
    public boolean prepare() {
        adjustClipRanges();
        firstImage().setMotionType(1);
        ImageObject source = pickFirst(true);
        // Target rect first, then frame rect, then the full frame.
        Rect srcRect = source.getTargetRect();

        if (srcRect.isEmpty()) {
            srcRect = source.getFrameRect();
            if (srcRect.isEmpty()) {
                srcRect.set(0, 0, getWidth(), getHeight());
            }
        }

        Rect dstRect = new Rect(srcRect);
        // Ends one width to the left: for width 640, 0,0,640,360 ends at -640,0,0,360.
        dstRect.offset(-getWidth(), 0);
        firstImage().setFrameRects(srcRect, dstRect, getWidth(), getHeight());

        secondImage().setMotionType(1);
        Rect dstRect0 = pickSecond(true).getFrameRect();

        Rect srcRect0;
        if (dstRect0.isEmpty()) {
            // With no frame rect the second copy starts just right of the frame, at w,0,2w,h, and
            // ends on the full frame.
            dstRect0.set(getWidth(), 0, getWidth() * 2, getHeight());
            srcRect0 = new Rect(0, 0, getWidth(), getHeight());
        } else {
            // Copied before the offset, so the unshifted rect remains the end position.
            srcRect0 = new Rect(dstRect0);
            dstRect0.offset(getWidth(), 0);
        }

        secondImage().setFrameRects(dstRect0, srcRect0, getWidth(), getHeight());
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionLeft(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionLeft> CREATOR = new Parcelable.Creator<TransitionLeft>() {
        public TransitionLeft createFromParcel(Parcel source) {
            TransitionLeft flip = new TransitionLeft();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionLeft[] newArray(int size) {
            return new TransitionLeft[size];
        }
    };
}
