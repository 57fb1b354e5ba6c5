package com.rd.lib.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an icon above its text that can turn with the device and ignore repeated clicks.
 */
public class ExtButton extends Button implements Rotatable {
    private int repeatClickInterval;
    private long lastClickTime;

    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image above the text. */
    public void setImageResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /** Clicks coming sooner than this many ms after the last accepted one are dropped. */
    public void setRepeatClickIntervalTime(int ms) {
        repeatClickInterval = ms;
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < repeatClickInterval) {
            return false;
        }
        lastClickTime = now;
        return super.performClick();
    }

    @Override
    public void setOrientation(int degrees) {
        setRotation(-degrees);
    }
}
