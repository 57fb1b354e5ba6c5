/*
 * Slides the first image down out of the frame and the second down into it. prepare, run on the
 * first setSize, trims clips and gives each working copy a start and an end rect; the shift uses
 * the first image's top edge, so both images move the same distance.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * create a transition from top to bottom.
 */
public class TransitionDown extends Transition {

    private TransitionDown() {
    }

    /**
     * create a transition from top to bottom.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration animation duration in ms, at least 1000.
     */
    public TransitionDown(ImageObject it0, ImageObject it1, int nDuration) {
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

        if (srcRect.isEmpty()) {
            srcRect = source.getFrameRect();
            if (srcRect.isEmpty()) {
                srcRect.set(0, 0, getWidth(), getHeight());
            }
        }

        // Shifting by height minus top puts the first image's top edge on the frame's bottom. For
        // 640x360 and rect 0,40,640,360 the offset is 320, giving 0,360,640,680.
        int offsetY = srcRect.top;
        Rect dstRect = new Rect(srcRect);
        dstRect.offset(0, getHeight() - offsetY);
        firstImage().setFrameRects(srcRect, dstRect, getWidth(), getHeight());

        secondImage().setMotionType(1);
        
        // The second copy ends on the original's frame rect, or the full frame if empty, and
        // starts that rect shifted up by the same distance; full frame with offsetY 0 starts at
        // 0,-360,640,0.
        Rect dstRect0 = pickSecond(true).getFrameRect();
        Rect srcRect0;
        if (dstRect0.isEmpty()) {
            srcRect0 = new Rect(0, 0, getWidth(), getHeight());
            dstRect0 = new Rect(srcRect0);
        } else {
            // Copied before the offset below, so the end rect stays unshifted.
            srcRect0 = new Rect(dstRect0);
        }

        dstRect0.offset(0, offsetY + -getHeight());
        secondImage().setFrameRects(dstRect0, srcRect0, getWidth(), getHeight());
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionDown(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionDown> CREATOR = new Parcelable.Creator<TransitionDown>() {
        public TransitionDown createFromParcel(Parcel source) {
            TransitionDown flip = new TransitionDown();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionDown[] newArray(int size) {
            return new TransitionDown[size];
        }
    };
}
