package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range bar of a song in the music list (MusicAdapter): its start and end in milliseconds,
 * and the progress of the preview playing between them.
 */
public class ExpRangeSeekBarBaidu extends RangeSeekBarBaidu<Long> {

    public ExpRangeSeekBarBaidu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0L, 1L, context);
        enableRangeMode();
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

    public void setPlaying() {
        playAnimation();
    }

    public void setPaused() {
        stopAnimation();
    }

    /**
     * Stops the preview's progress once the song is let go of.
     */
    public void setReleased(boolean released) {
        if (released) {
            cancelAnimation();
        }
    }

    /**
     * The progress goes back to the start.
     */
    public void initialize() {
        cancelAnimation();
    }

    public void clearState() {
        resetState();
    }

    public void refresh() {
        invalidate();
    }
}
