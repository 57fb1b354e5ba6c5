package com.rd.recorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric the encoder libraries are the stand-ins ShadowRecorder and ShadowGL2Renderer,
 * so there is no library to load.
 */
@Implements(RecorderManager.class)
public class ShadowRecorderManager {
    @Implementation
    protected static void loadNativeLibs() {
    }
}
