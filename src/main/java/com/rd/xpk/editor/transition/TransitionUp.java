/*
 * Builds a transition in which the first image slides upward out of the frame while the second
 * slides up from below into its place. The constructor clamps the duration, passes both images to
 * the base class setup and links them. prepare then computes a start and an end rectangle for each
 * image. The Parcelable creator rebuilds an instance through the private no-argument constructor
 * and then reads its fields from the parcel.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

public class TransitionUp extends Transition {
    private TransitionUp() {
    }

    public TransitionUp(ImageObject src, ImageObject dst, int duration) {
        super(src, dst);
        setDuration(duration);
        initImages(src, dst);
        link(src, dst);
    }

    public void setDuration(int duration) {
        // Durations below 1000 are raised to 1000, so 400 becomes 1000 while 2500 is kept.
        this.duration = Math.max(duration, 1000);
    }

    @Override
    public boolean prepare() {
        adjustClipRanges();
        // first
        firstImage().setMotionType(1);
        ImageObject image = pickFirst(true);
        Rect f0 = image.getTargetRect();
        // The start rectangle falls back from the target rect to the source rect, and then to the
        // whole image bounds.
        if (f0.isEmpty()) {
            f0 = image.getSourceRect();
            if (f0.isEmpty())
                f0.set(0, 0, image.getWidth(), image.getHeight());
        }
        int y = f0.top;
        Rect f1 = new Rect(f0);
        // The end rectangle moves up by the frame height minus the start top. With height 720 and
        // top 40 the offset is -680, so the image leaves the frame at the top.
        f1.offset(0, -getHeight() + y);
        firstImage().setRects(f0, f1, getWidth(), getHeight());

        // second
        secondImage().setMotionType(1);
        Rect r = pickSecond(true).getSourceRect();
        // An empty source rect on the second image means it fills the whole frame.
        if (r.isEmpty()) {
            f1 = new Rect(0, 0, getWidth(), getHeight());
            f0 = new Rect(f1);
        } else {
            f0 = r;
            f1 = new Rect(r);
        }
        // The second image starts below the frame by the same 680 in that example, so both images
        // travel the same distance.
        f0.offset(0, getHeight() - y);
        secondImage().setRects(f0, f1, getWidth(), getHeight());

        return true;
    }

    @Override
    public Transition create(final ImageObject src, final ImageObject dst) {
        return new TransitionUp(src, dst, duration);
    }

    public static final Parcelable.Creator<TransitionUp> CREATOR = new Parcelable.Creator<TransitionUp>() {
        public TransitionUp createFromParcel(Parcel in) {
            // Used only for unparcelling; readFromParcel fills in the fields.
            TransitionUp e = new TransitionUp();
            e.readFromParcel(in);
            return e;
        }

        public TransitionUp[] newArray(int size) {
            return new TransitionUp[size];
        }
    };
}
