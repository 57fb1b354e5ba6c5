package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * create a transition that blinks through white.
 */
public class TransitionBlinkWhite extends Transition {
    protected TransitionBlinkWhite() {
    }

    /**
     * create a transition that blinks through white.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration animation duration in ms, at least 250.
     */
    public TransitionBlinkWhite(ImageObject it0, ImageObject it1, int nDuration) {
        this(it0, it1, nDuration, 0xffffffff);
    }
        
    /**
     * create a transition that blinks through the given color.
     *
     * @param it0  first ImageObject.
     * @param it1  second ImageObject.
     * @param nDuration animation duration in ms, at least 250.
     * @param color int with ARGB.
     */
    protected TransitionBlinkWhite(ImageObject it0, ImageObject it1, int nDuration, int color) {
        super(it0, it1);
        setDuration(nDuration);
        // fixed true keeps both copies as ImageObject. The fillBuffer calls below therefore do not
        // reach the empty override in VideoObject.
        initImages(it0, it1, true);

        // The color is written little-endian into 4 bytes, so for an ARGB int the bytes run B, G,
        // R, A. For example, 0xffffffff gives four bytes of 255.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buf).rewind();
        buf.putInt(color);

        byte[] array = buf.array();
        firstImage().setRotation(0);
        // Each copy becomes a 1x1 image of the color, with stride 1.
        firstImage().fillBuffer(array, 1, 1);

        secondImage().setRotation(0);
        secondImage().fillBuffer(array, 1, 1);
        // Frame keys are refreshed after the content changes.
        refreshFrames();
        link(it0, it1);
    }

    public void setDuration(int duration) {
        // Values below 250 become 250.
        this.duration = Math.max(duration, 250);
    }

    @Override
    public boolean prepare() {
        adjustClipRanges();
        Rect soRect = new Rect(0, 0, getWidth(), getHeight());
        firstImage().setMotionType(0);
        // The first copy gets its full clip length as the first fade value and the second copy as
        // the second, a mirrored pair. Both copies cover the full output size without motion.
        firstImage().setFadeRange(firstImage().getClipDuration(), 0);
        firstImage().setFrameRects(soRect, null, getWidth(), getHeight());
        firstImage().clearFrameRects(null, null);
        firstImage().setRotation(0);

        secondImage().setMotionType(0);
        secondImage().setFrameRects(soRect, null, getWidth(), getHeight());
        secondImage().setFadeRange(0, secondImage().getClipDuration());
        secondImage().setRotation(0);
        secondImage().clearFrameRects(null, null);
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionBlinkWhite(first, second, duration);
    }

/** create constructor for android.os.Parcelable. */
    public static final Parcelable.Creator<TransitionBlinkWhite> CREATOR = new Parcelable.Creator<TransitionBlinkWhite>() {
        public TransitionBlinkWhite createFromParcel(Parcel source) {
            TransitionBlinkWhite flip = new TransitionBlinkWhite();
            flip.readFromParcel(source);
            return flip;
        }

        public TransitionBlinkWhite[] newArray(int size) {
            return new TransitionBlinkWhite[size];
        }
    };

}
