/*
 * Builds a transition in which the second image is given an APNG file while neither image moves.
 * The constructor checks the file, clamps the duration, makes the working copies and links the
 * originals; prepare, run on the first setSize, sets the rects; the path is parceled after the
 * base fields.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Create Transtion with a apng file
 */
public class TransitionApng extends Transition {
    private String path;

    private TransitionApng() {

    }

    /**
     * Create Transtion with apng file.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param path apng file path.
     * @param nDuration animation duration in ms, at least 1000.
     */
    public TransitionApng(ImageObject it0, ImageObject it1, String path, int nDuration) {
        super(it0, it1);
        // A null or empty path, or one naming no existing file, throws InvalidParameterException
        // before copies are made or images linked.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new InvalidParameterException("Apng file path is null or not exists!");
        }
        setDuration(nDuration);
        initImages(it0, it1);
        link(it0, it1);
        this.path = path;
    }

    public void setDuration(int duration) {
        // Clamps to at least 1000 ms: 500 becomes 1000, 1500 stays.
        this.duration = Math.max(duration, 1000);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Read after the base fields, matching writeToParcel.
        path = source.readString();
    }

    @Override
    public boolean prepare() {
        adjustClipRanges();
        firstImage().setMotionType(0);

        // The first copy's rect falls back from the original's target rect to its frame rect, then
        // to the full frame.
        Rect srcRect = pickFirst(true).getTargetRect();
        if (srcRect.isEmpty()) {
            srcRect = pickFirst(true).getFrameRect();
        }

        if (srcRect.isEmpty()) {
            srcRect.set(0, 0, getWidth(), getHeight());
        }

        // Unlike TransitionOverlap, both copies get a 0,0 fade range.
        firstImage().setFadeRange(0, 0);
        firstImage().setFrameRects(srcRect, null, getWidth(), getHeight());

        secondImage().setMotionType(0);
        secondImage().setApngPath(path);

        Rect dstRect = pickSecond(true).getFrameRect();
        if (dstRect.isEmpty()) {
            dstRect.set(0, 0, getWidth(), getHeight());
        }

        secondImage().setFrameRects(dstRect, null, getWidth(), getHeight());
        secondImage().setFadeRange(0, 0);
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        // The new transition reuses this path and the already clamped duration.
        return new TransitionApng(first, second, path, duration);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionApng> CREATOR = new Parcelable.Creator<TransitionApng>() {
        public TransitionApng createFromParcel(Parcel source) {
            // Unparceling skips the file check and leaves the originals null, so prepare reads the
            // copies' rects.
            TransitionApng flip = new TransitionApng();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionApng[] newArray(int size) {
            return new TransitionApng[size];
        }
    };
}
