package com.pelrotia.stub.engine;

import com.rd.xpk.editor.util.NativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the native engine's libraries: the engine's natives are answered by the
 * shadows here, so there is nothing to load.
 */
@Implements(NativeLoader.class)
public class ShadowNativeLoader {
    @Implementation
    protected static void loadLibraries() {
    }
}
