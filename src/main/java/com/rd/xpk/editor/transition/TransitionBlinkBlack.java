package com.rd.xpk.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * create a transition that blinks through black.
 */
public class TransitionBlinkBlack extends TransitionBlinkWhite {
    private TransitionBlinkBlack() {
    }

    /**
     * create a transition that blinks through black.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration transition duration in milliseconds(ms).
     */
    public TransitionBlinkBlack(ImageObject it0, ImageObject it1, int nDuration) {
        // Same as the white blink but filled with opaque black, ARGB 0xff000000. The parent clamps
        // the duration to at least 250.
        super(it0, it1, nDuration, 0xff000000);
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionBlinkBlack(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionBlinkBlack> CREATOR = new Parcelable.Creator<TransitionBlinkBlack>() {
        public TransitionBlinkBlack createFromParcel(Parcel source) {
            TransitionBlinkBlack flip = new TransitionBlinkBlack();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionBlinkBlack[] newArray(int size) {
            return new TransitionBlinkBlack[size];
        }
    };

}
