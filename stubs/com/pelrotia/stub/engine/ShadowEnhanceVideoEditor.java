/*
 * Engine events reach the editor through its static postEventFromNative, carrying the weak
 * reference that native_setup stored, so native_setup must run before any event is posted. While
 * playing, the position is the stored position plus the time since startedAt, capped at the
 * duration. For example, position 500 ms, started 300 ms ago and a duration of 2000 ms gives 800
 * ms. The tick and saveEnd runnables are posted to the main looper, so they fire only as that
 * looper advances.
 */
package com.pelrotia.stub.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the native video engine behind EnhanceVideoEditor. It renders nothing: it keeps the
 * media and the filter type it is given, the playlist's duration is the sum of its clips' durations, playback moves
 * the position with the clock and reports progress and completion as the engine's events do, and
 * an export takes a second, then copies the first clip's file to the output path (a cancel before
 * then ends it with -8).
 */
@Implements(EnhanceVideoEditor.class)
public class ShadowEnhanceVideoEditor {
    private static final int EVENT_PREPARED = 1;
    private static final int EVENT_COMPLETION = 2;
    private static final int EVENT_PROGRESS = 5;
    private static final int EVENT_SAVE = 200;
    private static final int PROGRESS_INTERVAL = 100;
    private static final int SAVE_TIME = 1000;

    @RealObject
    private EnhanceVideoEditor real;
    private Object ref;
    private final ArrayList<MediaObject> media = new ArrayList<MediaObject>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private boolean repeat;
    private int filterType;
    private int position;
    private long startedAt;
    private long saveStartedAt;
    private String savePath;

    private final Runnable saveEnd = new Runnable() {
        @Override
        public void run() {
            post(EVENT_SAVE, 102, copyFirstClip(savePath) ? 0 : -1);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int pos = native_getCurrentPosition();
            if (pos >= native_getDuration()) {
                if (repeat) {
                    position = 0;
                    startedAt = SystemClock.uptimeMillis();
                } else {
                    position = native_getDuration();
                    playing = false;
                    post(EVENT_COMPLETION, 0, 0);
                    return;
                }
            }
            post(EVENT_PROGRESS, native_getDuration(), pos);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Implementation
    protected void native_setup(Object weakref, Object assets) {
        ref = weakref;
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    @Implementation
    protected int native_addDataSource(MediaObject data) {
        media.add(data);
        return 0;
    }

    @Implementation
    protected int native_addAudioSource(MediaObject data, boolean append) {
        return 0;
    }

    /** The sum of the clips' durations; audio and transitions lie over the clips. */
    @Implementation
    protected int native_getDuration() {
        int duration = 0;
        for (MediaObject m : media) {
            if (!(m instanceof AudioObject) && !(m instanceof Transition)) {
                duration += m.getClipDuration();
            }
        }
        return duration;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (playing) {
            return (int) Math.min(native_getDuration(),
                    position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    @Implementation
    protected void native_prepareAsync(int width, int height, boolean triangleVertex) {
        post(EVENT_PREPARED, 0, 0);
    }

    @Implementation
    protected int native_prepare(int width, int height, boolean triangleVertex) {
        return 0;
    }

    @Implementation
    protected void native_start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(tick, PROGRESS_INTERVAL);
        }
    }

    @Implementation
    protected void native_pause() {
        position = native_getCurrentPosition();
        playing = false;
        handler.removeCallbacks(tick);
    }

    @Implementation
    protected void native_stop() {
        native_pause();
        position = 0;
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected void native_seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected int native_setAutoRepeat(boolean repeat) {
        this.repeat = repeat;
        return 0;
    }

    /** Kept as the engine is given it; nothing is rendered through it. */
    @Implementation
    protected void native_setFilterType(int type) {
        filterType = type;
    }

    @Implementation
    protected void native_reset() {
        native_stop();
        media.clear();
    }

    @Implementation
    protected void native_release() {
        native_stop();
        media.clear();
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    protected int native_setSaveParam(int[] encode, int[] decode, double ratio) {
        return 1;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return (int) Math.min(100, (SystemClock.uptimeMillis() - saveStartedAt) * 100 / SAVE_TIME);
    }

    /** Starts, then ends with 0 once the first clip's file is copied to savePath, else -1. */
    @Implementation
    protected int native_save(String savePath) {
        this.savePath = savePath;
        saveStartedAt = SystemClock.uptimeMillis();
        post(EVENT_SAVE, 101, 0);
        handler.postDelayed(saveEnd, SAVE_TIME);
        return 0;
    }

    @Implementation
    protected int native_cancelSave() {
        handler.removeCallbacks(saveEnd);
        post(EVENT_SAVE, 102, -8);
        return 0;
    }

    private boolean copyFirstClip(String savePath) {
        for (MediaObject m : media) {
            if (m.getPath() != null && new File(m.getPath()).isFile()) {
                try {
                    InputStream in = new FileInputStream(m.getPath());
                    OutputStream out = new FileOutputStream(savePath);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    out.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
}
