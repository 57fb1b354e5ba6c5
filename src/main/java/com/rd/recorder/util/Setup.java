package com.rd.recorder.util;

/**
 * Runs the device probe before the recorder starts, so later checks read its cached result.
 */
public class Setup {
    public static void prepare() {
        HardwareSupport.isSupported();
    }
}
