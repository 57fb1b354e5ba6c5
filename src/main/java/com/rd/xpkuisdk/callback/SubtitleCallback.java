package com.rd.xpkuisdk.callback;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;

/**
 * Told, from any thread, when the subtitle controller has built the effect objects of its
 * subtitles.
 */
public interface SubtitleCallback {
    void onLoaded(ArrayList<SubtitleEffectsObject> list);
}
