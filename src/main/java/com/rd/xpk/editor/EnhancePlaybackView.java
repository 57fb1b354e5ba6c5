package com.rd.xpk.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rd.xpk.view.GL2ViewBase;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The engine's preview player: a view that plays a list of media objects through an
 * EnhanceVideoEditor drawing into its GL view. Media added or changed are prepared again before
 * the next play; a play asked for while preparing starts once prepared.
 */
public class EnhancePlaybackView extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public interface OnPlaybackListener {
        void onPrepared(EnhancePlaybackView view);

        void onProgress(EnhancePlaybackView view, int position);

        boolean onError(EnhancePlaybackView view, int what, int extra);

        void onCompletion(EnhancePlaybackView view);
    }

    /** Its users follow the end or the stop of playback, or neither. */
    public interface PlaybackListener extends OnPlaybackListener {
        default void onCompletion(EnhancePlaybackView view) {
        }

        default void onStop(EnhancePlaybackView view) {
        }
    }

    public interface StateListener {
        void onStateChanged(EnhancePlaybackView view, int state, int oldState);
    }

    private final ArrayList<MediaObject> clips = new ArrayList<MediaObject>();
    private final GL2ViewBase glView;
    private final SurfaceRenderer renderer;
    private EnhanceVideoEditor editor;
    private OnPlaybackListener playbackListener;
    private StateListener stateListener;
    private boolean loop;
    private int filterType;
    private boolean playRequested;
    /** Width / height of the output; 0 or less takes it from the clips. */
    private float aspectRatio;
    /** Where setPosition asked to be once prepared; -1 for nowhere. */
    private int pendingPosition = -1;
    private int state = STATE_IDLE;

    public EnhancePlaybackView(Context context) {
        this(context, null);
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glView = new GL2ViewBase(context);
        renderer = new SurfaceRenderer(glView);
        glView.setRenderer(renderer);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EnhanceVideoEditor getEditor() {
        if (editor == null) {
            editor = new EnhanceVideoEditor(getContext());
            editor.setRenderer(renderer);
            editor.setPreparedListener(new EnhanceVideoEditor.OnPreparedListener() {
                @Override
                public void onPrepared(EnhanceVideoEditor mp) {
                    setState(STATE_PREPARED);
                    if (pendingPosition >= 0) {
                        mp.seekTo(pendingPosition);
                        pendingPosition = -1;
                    }
                    if (playbackListener != null) {
                        playbackListener.onPrepared(EnhancePlaybackView.this);
                    }
                    if (playRequested) {
                        start();
                    }
                }
            });
            editor.setProgressListener(new EnhanceVideoEditor.OnProgressListener() {
                @Override
                public void onProgress(EnhanceVideoEditor mp, int totalTime, int position) {
                    if (playbackListener != null) {
                        playbackListener.onProgress(EnhancePlaybackView.this, position);
                    }
                }
            });
            editor.setCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
                @Override
                public void onCompletion(EnhanceVideoEditor mp) {
                    setState(STATE_PREPARED);
                    if (playbackListener != null) {
                        playbackListener.onCompletion(EnhancePlaybackView.this);
                    }
                }
            });
            editor.setErrorListener(new EnhanceVideoEditor.OnErrorListener() {
                @Override
                public boolean onError(EnhanceVideoEditor mp, int what, int extra) {
                    setState(STATE_IDLE);
                    return playbackListener != null
                            && playbackListener.onError(EnhancePlaybackView.this, what, extra);
                }
            });
        }
        return editor;
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        if (stateListener != null && old != newState) {
            stateListener.onStateChanged(this, newState, old);
        }
    }

    /** Hands the clips to the editor and prepares them; onPrepared follows. */
    private void prepare() {
        EnhanceVideoEditor e = getEditor();
        e.reset();
        for (MediaObject clip : clips) {
            e.addDataSource(clip);
        }
        e.setAutoRepeat(loop);
        e.setFilterType(filterType);
        setState(STATE_PREPARING);
        e.prepareAsync(false, aspectRatio);
    }

    private void changed() {
        if (state != STATE_IDLE) {
            getEditor().stop();
        }
        state = STATE_IDLE;
    }

    public void addMedia(MediaObject media) {
        clips.add(media);
        changed();
    }

    public void addMediaObject(MediaObject media) {
        addMedia(media);
    }

    /** Plays this one clip alone. */
    public void setMediaObject(MediaObject media) {
        clips.clear();
        addMedia(media);
    }

    public void setDataSource(ImageObject media) {
        setMediaObject(media);
    }

    public void setDataSource(VideoObject media) {
        setMediaObject(media);
    }

    /** Sets the output's width / height for the next prepare; 0 or less takes it from the clips. */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    /**
     * Adds audio played over the clips; with reset, the audio added before is dropped first (a
     * null audio with reset only drops it). False when the engine refuses.
     */
    public boolean addAudioSource(AudioObject audio, boolean reset) {
        if (reset) {
            for (Iterator<MediaObject> it = clips.iterator(); it.hasNext(); ) {
                if (it.next() instanceof AudioObject) {
                    it.remove();
                }
            }
        }
        if (audio != null) {
            clips.add(audio);
        }
        return state == STATE_IDLE || getEditor().addAudioSource(audio, reset);
    }

    public void clearClips() {
        clips.clear();
        playRequested = false;
        if (editor != null) {
            editor.reset();
        }
        setState(STATE_IDLE);
    }

    public void reset() {
        clearClips();
    }

    /** The colour filter the preview renders through, now and after each prepare. */
    public void setFilterType(int type) {
        filterType = type;
        if (editor != null) {
            editor.setFilterType(type);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (editor != null) {
            editor.setAutoRepeat(loop);
        }
    }

    public void setListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setOnPlaybackListener(OnPlaybackListener listener) {
        playbackListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void clearListeners() {
        playbackListener = null;
        stateListener = null;
    }

    /** Shows the clips again: prepares them when nothing is prepared, else draws the frame again. */
    public void refresh() {
        if (state == STATE_IDLE) {
            prepare();
        } else {
            glView.requestRender();
        }
    }

    /** Plays from the current position, preparing first when needed. */
    public void start() {
        if (state == STATE_IDLE) {
            playRequested = true;
            prepare();
        } else if (state == STATE_PREPARING) {
            playRequested = true;
        } else {
            playRequested = false;
            getEditor().start();
            setState(STATE_PLAYING);
        }
    }

    public void play() {
        start();
    }

    public void resume() {
        start();
    }

    public void resumePreview() {
        start();
    }

    public void pause() {
        playRequested = false;
        if (state == STATE_PLAYING) {
            getEditor().pause();
            setState(STATE_PAUSED);
        }
    }

    public void pausePreview() {
        pause();
    }

    public void onPause() {
        pause();
        glView.onPause();
    }

    public void onResume() {
        glView.onResume();
    }

    /** Stops and goes back to the start. */
    public void stop() {
        playRequested = false;
        if (state >= STATE_PREPARED) {
            getEditor().stop();
            setState(STATE_PREPARED);
        }
        if (playbackListener instanceof PlaybackListener) {
            ((PlaybackListener) playbackListener).onStop(this);
        }
    }

    public void stopPlayback() {
        stop();
    }

    public void seekTo(int msec) {
        if (state >= STATE_PREPARED) {
            getEditor().seekTo(msec);
        }
    }

    /** Goes to msec; clips not prepared yet are prepared first, and onPrepared follows. */
    public void setPosition(int msec) {
        if (state == STATE_IDLE && !clips.isEmpty()) {
            pendingPosition = msec;
            prepare();
        } else if (state == STATE_PREPARING) {
            pendingPosition = msec;
        } else {
            seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING && getEditor().isPlaying();
    }

    public int getDuration() {
        return state >= STATE_PREPARED ? getEditor().getDuration() : 0;
    }

    public int getCurrentPosition() {
        return state >= STATE_PREPARED ? getEditor().getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return getEditor().getVideoWidth();
    }

    public int getVideoHeight() {
        return getEditor().getVideoHeight();
    }

    /** Frees the engine; the clips stay, and a later play prepares them again. */
    public void release() {
        playRequested = false;
        if (editor != null) {
            editor.release();
            editor = null;
        }
        state = STATE_IDLE;
    }

    public void cleanUp() {
        release();
    }
}
