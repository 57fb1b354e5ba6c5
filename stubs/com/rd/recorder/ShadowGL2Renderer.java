/*
 * No state is kept: each call ignores its arguments and returns the same fixed value every time.
 */
package com.rd.recorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native GL camera renderer under Robolectric: texture 1, every
 * configuration and filter accepted, nothing drawn.
 */
@Implements(GL2Renderer.class)
public class ShadowGL2Renderer {
    @Implementation
    protected int initilize() {
        return 1;
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected void setFacingFrontCamera(boolean front, int handle) {
    }

    @Implementation
    protected int initilizeConfiguration(int[] params, int handle) {
        return 0;
    }

    @Implementation
    protected int initilizeFilter(int id, byte[] buffer) {
        return 0;
    }

    @Implementation
    protected int renderPreivewData(int[] frameInfo, float[] matrix, int maxReport) {
        return 0;
    }

    @Implementation
    protected void initilizeBackPausingState(int state) {
    }

    @Implementation
    protected void initilizeCustomFrameBmp(android.graphics.Bitmap bitmap) {
    }

    @Implementation
    protected void initilizeBackPasuing(byte[] data, int width, int height) {
    }
}
