package com.rd.xpkuisdk.helper;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.rd.xpkuisdk.R;

/**
 * Animations of the play / pause icon over a preview.
 */
public class AnimationHelper {

    /** The icon fades out and stays hidden. */
    public static void startAnimation(Context context, ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void animatePlayState(Context context, ImageView view) {
        startAnimation(context, view);
    }

    /** The icon blinks until its animation is cleared. */
    public static void startBlink(Context context, ImageView view) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }
}
