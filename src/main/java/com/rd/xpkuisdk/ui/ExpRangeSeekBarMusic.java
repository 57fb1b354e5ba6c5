package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The soundtrack's range bar in the music panel (MusicFragment): the part of the song played
 * under the video, in milliseconds, and the preview's progress.
 */
public class ExpRangeSeekBarMusic extends RangeSeekBarBaidu<Long> {
    private TouchListener touchListener;

    public ExpRangeSeekBarMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0L, 1L, context);
    }

    /**
     * Both thumbs move.
     */
    public void init() {
        enableRangeMode();
    }

    public void setRangeListener(SeekListener<Long> listener) {
        setSeekListener(listener);
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
            touchListener.onTouchEnd();
        }
        return handled;
    }

    public Long getStartValue() {
        return getSelectedMin();
    }

    public void setStartValue(Long value) {
        setMinValue(value);
    }

    public Long getEndValue() {
        return getSelectedMax();
    }

    public void setEndValue(Long value) {
        setMaxValue(value);
    }

    /**
     * The smallest part of the bar, as a ratio, the thumbs keep between them.
     */
    public void setThumbRatio(double ratio) {
        setMinGap(ratio);
    }

    public void initThumb() {
        resetState();
    }

    /**
     * The progress goes back to the start thumb.
     */
    public void resetThumb() {
        cancelAnimation();
    }

    public void pauseProgress() {
        stopAnimation();
    }

    public void resumeProgress() {
        playAnimation();
    }
}
