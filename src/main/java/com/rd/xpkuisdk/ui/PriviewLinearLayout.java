package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The arrange screen's content. It is hidden behind the mask while an item is dragged, and keeps
 * touches from its children while a split piece is dragged (intercept disabled).
 */
public class PriviewLinearLayout extends LinearLayout {
    private boolean interceptEnabled = true;

    public PriviewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !interceptEnabled || super.onInterceptTouchEvent(ev);
    }
}
