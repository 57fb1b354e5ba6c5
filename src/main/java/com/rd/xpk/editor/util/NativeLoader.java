/*
 * Loads the SDK's two native libraries, the core one before the platform one.
 */
package com.rd.xpk.editor.util;

public class NativeLoader {

    public static void loadLibraries() {
        System.loadLibrary("xpkCoreSdk");
        System.loadLibrary("xpkCoreSdkPlatform");
    }
}
