package com.rd.xpkuisdk;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the editor's panels (music, filter, theme, transition, captions) ask of the screen that
 * hosts them: VideoEditActivity. The panels call some of its members by other names; those
 * forward to the ones the screen implements.
 */
public interface EditorHost {

    /**
     * Told of the host's preview playback. The host calls onPrepared, onProgress and onCompletion;
     * the panels take them as onPlaybackPrepared, onPlaybackProgress or onProgress, and
     * onPlaybackEnded, which is the playback's stop unless a panel tells the two apart.
     */
    interface PlaybackListener {
        default void onPrepared() {
            onPlaybackPrepared();
        }

        default void onProgress(int position, int duration) {
            onPlaybackProgress(position, duration);
        }

        default void onCompletion() {
            onPlaybackEnded();
        }

        default void onPlaybackPrepared() {
        }

        default void onPlaybackProgress(int position, int duration) {
        }

        default void onPlaybackEnded() {
            onPlaybackStopped();
        }

        default void onPlaybackStopped() {
        }
    }

    EnhanceVideoEditor getEditor();

    List<ImageObject> getMediaObjects();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getPlayPosition();

    void setPlayPosition(int position);

    void addPlaybackListener(PlaybackListener listener);

    void removePlaybackListener(PlaybackListener listener);

    void dismissLoading();

    void enterMoreMusic();

    void start();

    void pause();

    void stop();

    void seekTo(int position);

    /** Lets the user seek and play from the host's controls, or not. */
    void setControlsEnabled(boolean enabled);

    /** Rebuilds the preview; with onlySound, its audio alone. */
    void refresh(boolean onlySound);

    /** Rebuilds the preview from the given media, or from the whole edit when it is empty. */
    void refreshEffects(boolean wordMode, List<MediaObject> list);

    default void play() {
        start();
    }

    default void resume() {
        start();
    }

    default void pauseVideo() {
        pause();
    }

    default boolean isVideoPlaying() {
        return isPlaying();
    }

    default int getPosition() {
        return getCurrentPosition();
    }

    default void setPlaybackListener(PlaybackListener listener) {
        addPlaybackListener(listener);
    }

    default List<ImageObject> getMediaList() {
        return getMediaObjects();
    }

    default void refresh() {
        refresh(false);
    }

    default void refreshPreview() {
        refresh(false);
    }

    /** The soundtrack changed. */
    default void refreshVideo() {
        refresh(true);
    }

    default void saveChanges() {
        refresh(false);
    }

    default void openMusicPage() {
        enterMoreMusic();
    }

    default void resetTimeline() {
        seekTo(0);
    }

    default void setMusicStart(int position) {
        seekTo(position);
    }

    /**
     * The panels' switches the host has no state for: it always plays ThemeSettings' soundtrack
     * and keeps no selection of its own. A host whose engine takes a filter by type overrides
     * setFilterType.
     */
    default void setMusicEnabled(boolean enabled) {
    }

    default void setSelectionEnabled(boolean enabled) {
    }

    default void setFilterType(int type) {
    }

    default void setLooping(boolean looping) {
        getEditor().setAutoRepeat(looping);
    }

    /** Previews the given transitions; with none, the whole edit. */
    default void applyTransitions(boolean preview, ArrayList<MediaObject> transitions) {
        refreshEffects(false, preview ? transitions : null);
    }

    default void applyTransitions(boolean preview) {
        applyTransitions(preview, null);
    }
}
