/*
 * Implements EditorHost as a bare activity for the panel tests. It offers two 640x360 video clips
 * of 8000 and 5000 ms. It records the list a panel previews, the last filter number and how many
 * refreshes were asked. Every other call returns a fixed value or does nothing.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.EditorHost;

import java.util.ArrayList;
import java.util.List;

/** Test support: an editor with two clips that keeps what its panels ask of it. */
public class PanelHost extends Activity implements EditorHost {
    /**
     * Package-visible, so a test can add clips before opening a panel, as the transition test adds
     * a third.
     */
    List<ImageObject> clips = new ArrayList<>();
    List<MediaObject> previewed;
    /**
     * -1 shows that no panel has called setFilterType yet.
     */
    int filterType = -1;
    /**
     * Counts every refresh call, whatever onlySound is.
     */
    int refreshed;

    public PanelHost() {
        clips.add(new VideoObject("/sdcard/a.mp4", 8000, 640, 360));
        clips.add(new VideoObject("/sdcard/b.mp4", 5000, 640, 360));
    }

    public void refreshEffects(boolean wordMode, List<MediaObject> list) {
        // Keeps the list as given, so a null from the panel leaves previewed null, which is what
        // the transition test checks on removal.
        previewed = list;
    }

    public void setFilterType(int type) {
        filterType = type;
    }

    public void refresh(boolean onlySound) {
        refreshed++;
    }

    public List<ImageObject> getMediaObjects() {
        return clips;
    }

    public EnhanceVideoEditor getEditor() {
        return null;
    }

    public boolean isPlaying() {
        return false;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        // 13000 is the two clips' lengths added, 8000 + 5000, and does not follow clips a test
        // adds.
        return 13000;
    }

    public int getPlayPosition() {
        return 0;
    }

    public void setPlayPosition(int position) {
    }

    public void addPlaybackListener(PlaybackListener listener) {
    }

    public void removePlaybackListener(PlaybackListener listener) {
    }

    public void dismissLoading() {
    }

    public void enterMoreMusic() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int position) {
    }

    public void setControlsEnabled(boolean enabled) {
    }

}
