package com.pelrotia.stub.engine;

import com.rd.auth.RdAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the kit's licence server (RdAuth's natives). No licence can be had here, so it
 * refuses every app key: the kit is never initialised and every feature is off.
 */
@Implements(RdAuth.class)
public class ShadowRdAuth {
    @Implementation
    protected static void checkAppkey(String appKey, String appSecret, String packageName,
            String rdHeader, String przSecret) {
    }

    @Implementation
    protected static boolean inited() {
        return false;
    }

    @Implementation
    protected static String enable() {
        return "0-0-0-0-0-0-0";
    }
}
