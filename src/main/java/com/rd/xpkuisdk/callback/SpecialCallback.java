package com.rd.xpkuisdk.callback;

import com.rd.xpkuisdk.model.SpecialInfo;

import java.util.ArrayList;

/**
 * Told, from any thread, when the special-effect panel has built the effects of its captions.
 */
public interface SpecialCallback {
    void onLoaded(ArrayList<SpecialInfo> list);
}
