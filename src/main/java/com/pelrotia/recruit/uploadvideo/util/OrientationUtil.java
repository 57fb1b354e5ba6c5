/*
 * Turns raw sensor angles into one of 0, 90, 180 or 270 degrees and tells a registered listener
 * only when that snapped value changes. onOrientationChanged passes each raw angle, with the last
 * snapped angle, to roundOrientation. mOrientation holds the snapped angle and
 * mOrientationCompensation holds the value last reported. Both start at 0, so a device held at 0
 * produces no first callback. disable sets the reported value to -1, so the first reading after
 * re-enabling is always reported.
 */
package com.pelrotia.recruit.uploadvideo.util;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationUtil extends OrientationEventListener
{
    private int              mOrientationCompensation = 0;
    private int              mOrientation;

    /**
     * Extra degrees beyond the 45-degree midpoint that a reading must move before the snapped
     * angle changes, which keeps it from flickering near a boundary.
     */
    public static final int  ORIENTATION_HYSTERESIS   = 5;

    public  interface OrientationUtilsListener
    {
        /**
         * 设置图标方向
         * 
         * @param nDegree
         */
        void onSetOrientationIndicator( int nDegree );

    }

    private OrientationUtilsListener m_listener;

    public OrientationUtil( Context context )
    {
        super( context );
    }

    public void setListener( OrientationUtilsListener listener )
    {
        m_listener = listener;
    }

    /**
     * 
     * @see android.view.OrientationEventListener#disable()
     */
    @Override
    public void disable()
    {
        super.disable();

        // -1 never equals a snapped angle, so the next reading is reported after the listener is
        // enabled again.
        mOrientationCompensation = -1;
    }

    /**
     * 
     * 将orientation转换为手机方向，手机方向为0或90或180或270
     * 
     * @param orientation
     *        物理角度
     * @param orientationHistory
     *        上一手机方向
     * @return 手机方向
     */
    private int roundOrientation( int orientation, int orientationHistory )
    {
        boolean changeOrientation = false;
        if ( orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN ) {
            changeOrientation = true;
        }
        else {
            // The distance is taken the short way around the circle: raw 350 against history 0
            // gives min(350, 10) = 10, so the angle stays 0.
            int dist = Math.abs( orientation - orientationHistory );
            dist = Math.min( dist, 360 - dist );
            // With history 0, raw 40 gives distance 40 < 50 and keeps 0, while raw 55 gives 55 >=
            // 50 and snaps to (55 + 45) / 90 * 90 = 90.
            changeOrientation = ( dist >= 45 + ORIENTATION_HYSTERESIS );
        }
        if ( changeOrientation ) {
            // Rounds to the nearest multiple of 90 and folds 360 back to 0: raw 355 gives 400 / 90
            // * 90 = 360, then 360 % 360 = 0.
            return ( ( orientation + 45 ) / 90 * 90 ) % 360;
        }
        return orientationHistory;
    }

    /**
     * 
     * @see android.view.OrientationEventListener#onOrientationChanged( int)
     */
    @Override
    public void onOrientationChanged( int orientation )
    {
        // Unknown readings are skipped, so when the device lies flat the last snapped angle and
        // the last report are kept.
        if ( orientation == OrientationEventListener.ORIENTATION_UNKNOWN ) {
            return;
        }
        mOrientation = roundOrientation( orientation, mOrientation );
        int orientationCompensation = mOrientation;
        if ( mOrientationCompensation != orientationCompensation ) {
            mOrientationCompensation = orientationCompensation;
            if ( null != m_listener ) {
                m_listener.onSetOrientationIndicator( orientationCompensation );
            }
        }
    }
}
