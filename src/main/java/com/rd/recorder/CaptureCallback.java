package com.rd.recorder;

/**
 * Told where a captured frame was saved, or that the capture failed (path null).
 */
public interface CaptureCallback {
    void onCaptured(boolean success, String path);
}
