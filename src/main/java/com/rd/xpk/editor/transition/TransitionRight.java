/*
 * Slides the first image out to the right and the second in from the left, each by one frame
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
 * create a transition from left to right.
 */
public class TransitionRight extends Transition {

    private TransitionRight() {
    }

    /**
     * create a transition from left to right.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration animation duration in ms, at least 1000.
     */
    public TransitionRight(ImageObject it0, ImageObject it1, int nDuration) {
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
        Rect srcRect = source.getTargetRect();
        Rect dstRect = new Rect();

        if (srcRect.isEmpty()) {
            srcRect = source.getFrameRect();
            if (srcRect.isEmpty()) {
                srcRect.set(0, 0, getWidth(), getHeight());
            }
        }

        // Ends one width to the right: for width 640, 0,0,640,360 ends at 640,0,1280,360.
        dstRect = new Rect(srcRect);
        dstRect.offset(getWidth(), 0);
        firstImage().setFrameRects(srcRect, dstRect, getWidth(), getHeight());

        secondImage().setMotionType(1);
        Rect dstRect0 = pickSecond(true).getFrameRect();
        Rect srcRect0;

        // Without a frame rect the second copy uses the full frame; either way it ends on the
        // unshifted rect.
        if (dstRect0.isEmpty()) {
            srcRect0 = new Rect(0, 0, getWidth(), getHeight());
            dstRect0 = new Rect(srcRect0);
        } else {
            // Copied before the shift below so it keeps the end position.
            srcRect0 = new Rect(dstRect0);
        }

        // Applies in both branches, starting the second copy one width to the left: 0,0,640,360
        // starts at -640,0,0,360.
        dstRect0.offset(-getWidth(), 0);
        secondImage().setFrameRects(dstRect0, srcRect0, getWidth(), getHeight());
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionRight(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionRight> CREATOR = new Parcelable.Creator<TransitionRight>() {
        public TransitionRight createFromParcel(Parcel source) {
            TransitionRight flip = new TransitionRight();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionRight[] newArray(int size) {
            return new TransitionRight[size];
        }
    };

}
