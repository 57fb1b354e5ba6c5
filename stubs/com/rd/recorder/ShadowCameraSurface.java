package com.rd.recorder;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display surface of the camera view under Robolectric: once attached to a window
 * it tells the recorder's camera view that its surface exists. Other surface views are untouched.
 */
@Implements(SurfaceView.class)
public class ShadowCameraSurface extends ShadowSurfaceView {
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
            if (callback instanceof SurfaceCamera) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }
    }
}
