/*
 * Crossfades two images that stay in place. prepare, run on the first setSize, trims clips, keeps
 * motion type 0, takes rects from the originals or the full frame, and gives the copies mirrored
 * fade ranges.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * create a transition where the two images fade over each other.
 */
public class TransitionOverlap extends Transition {

    private TransitionOverlap() {
    }

    /**
     * Same order as the other transitions: store originals, clamp duration to at least 1000 ms,
     * copy, then link.
     */
    public TransitionOverlap(ImageObject it0, ImageObject it1, int nDuration) {
        super(it0, it1);
        setDuration(nDuration);
        initImages(it0, it1);
        link(it0, it1);
    }

    public void setDuration(int duration) {
        this.duration = Math.max(duration, 1000);
    }

    @Override
    public boolean prepare() {
        // Runs first so the clip durations used for the fade ranges below are the trimmed ones.
        adjustClipRanges();
        firstImage().setMotionType(0);
        ImageObject source = pickFirst(true);
        Rect srcRect = source.getTargetRect();
        if (srcRect.isEmpty()) {
            srcRect = source.getFrameRect();
        }

        if (srcRect.isEmpty()) {
            srcRect.set(0, 0, getWidth(), getHeight());
        }

        // The first copy's fade range runs from 0 to its clip duration and the second's the other
        // way round, so the two fades mirror each other.
        firstImage().setFadeRange(0, firstImage().getClipDuration());
        firstImage().setFrameRects(srcRect, null, getWidth(), getHeight());

        secondImage().setMotionType(0);
        ImageObject tmp = pickSecond(true);
        Rect dstRect = tmp.getFrameRect();

        if (dstRect.isEmpty()) {
            dstRect.set(0, 0, getWidth(), getHeight());
        }

        secondImage().setFrameRects(dstRect, null, getWidth(), getHeight());
        secondImage().setFadeRange(secondImage().getClipDuration(), 0);
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionOverlap(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionOverlap> CREATOR = new Parcelable.Creator<TransitionOverlap>() {
        public TransitionOverlap createFromParcel(Parcel source) {
            TransitionOverlap flip = new TransitionOverlap();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionOverlap[] newArray(int size) {
            return new TransitionOverlap[size];
        }
    };

}
