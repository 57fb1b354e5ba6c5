/*
 * Base view holding a touch slop and a nearness test against it; both constructors end with slop
 * 30, since the two-argument one delegates to the three-argument one. RangeListener is the
 * callback set ExtRangeSeekbarView reports drags to.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RangSeekBarBase extends View {

    protected final int defaultSize = 120;
    protected final int minSlop = 5;
    protected int slop = minSlop;

    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slop = 30;
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getSlop() {
        return slop;
    }

    protected boolean isNear(float x, int toX) {
        return(Math.abs(x - toX) < slop); 
    }
    
    public interface RangeListener {
        
        void onSeek(long progress);

        boolean onTouchStart(int selectedHandle);

        void onRangeChanged(long start,long end,long me);
    }
}
