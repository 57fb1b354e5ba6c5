/*
 * Callback that asks its implementer to play the media at a URL.
 */
package com.pelrotia.recruit.ui.module.resume;

public interface CheckStateListener {
    public void onPlay(String url);
}
