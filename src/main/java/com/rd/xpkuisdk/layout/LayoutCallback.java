package com.rd.xpkuisdk.layout;

import com.rd.xpkuisdk.model.SpecialInfo;

import java.util.ArrayList;

/**
 * Told, on WordLayout's thread, of the effects laid out for the captions.
 */
public interface LayoutCallback {
    void onLayout(ArrayList<SpecialInfo> specials);
}
