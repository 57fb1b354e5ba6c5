/*
 * Renders a GL view by stepping a state machine one onDrawFrame call at a time: state 1 after
 * surface creation, 2 ready to initialize, 3 initialize view 1 only, 4 reset pending, 5 render
 * each frame. Native code calls postEventFromNative through a weak reference. Code 2 creates a
 * tracked ExSurfaceTexture on the calling thread. Other codes go to a Handler: 1 requests a
 * render, 3 re-initializes and 4 resets. Each of these moves the state back and puts the view in
 * render mode 1 until rendering resumes in mode 0.
 */
package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GL2ViewBase.ViewRenderer {

    private static final String TAG = "EnhanceSurfaceRenderer";
    private EventHandler renderHandler;
    /**
     * Each texture created for native code is kept here so onSurfaceDestroyed can release it.
     */
    private ArrayList<ExSurfaceTexture> textures;
    protected int width = 0;
    protected int height = 0;
    private int state = 0;
    private GL2ViewBase view;
    /**
     * Set when message 3 arrives before the state has passed 3, so state 2 runs the view-1 init
     * right after the view-0 init.
     */
    private boolean needsRenderInit;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        state = 1;
        view.setRenderMode(1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // Drops states above 2 back to 2 so the next frame re-initializes with the new size. For
        // example, at state 5 a change to 1280x720 makes the next frame call
        // native_initRenderer(0, 1280, 720).
        if (state > 2) {
            state = 2;
        }
        view.setRenderMode(1);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        switch (state) {
            case 1:
                // Ready for initGL.
                state = 2;
                break;
            case 2:
                // Stays in state 2 until both dimensions are non-zero. The lock matches the
                // handler's lock on owner, so needsRenderInit is checked and cleared together with
                // the state change.
                if (width != 0 && height != 0) {
                    synchronized (this) {
                        native_initRenderer(0, width, height);
                        if (needsRenderInit) {
                            native_initRenderer(1, width, height);
                            needsRenderInit = false;
                        }
                        state = 4;
                    }
                }
                break;
            // Only message 3 sets this state, from a state above 3.
            case 3:
                // Init render.
                native_initRenderer(1, width, height);
                state = 4;
                break;
            case 4:
                // Do reset.
                state = 5;
                native_reset();
                break;
            // The steady state; it stays here until a size change or message 3 or 4 moves it back.
            case 5:
                view.setRenderMode(0);
                native_renderFrame();
                break;
            default:
                // DO nothing.
                break;
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // Textures are released before native code is told the view is gone.
        releaseSurfaceTextures();
        native_viewDestroyed();
    }

    private void releaseSurfaceTextures() {
        for (ExSurfaceTexture t : textures) {
            t.release();
        }
        textures.clear();
    }

    public SurfaceRenderer(GL2ViewBase view) {
        this.view = view;
        textures = new ArrayList<ExSurfaceTexture>();
        initHandler();
    }

    private static final native void native_init();

    private void initHandler() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            renderHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            renderHandler = new EventHandler(this, looper);
        } else {
            renderHandler = null;
        }
        /* Native setup requires a weak reference to our object. */
        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    private ExSurfaceTexture createSurfaceTexture(int textureObject) {
        ExSurfaceTexture t = new ExSurfaceTexture(textureObject);
        textures.add(t);
        return t;
    }

    /**
     * 可能要在Native层中调用。
     *
     * @param obj 弱引用。
     * @param what 消息类型。see SurfaceRenderer.EventHandler.
     * @param arg1 输入参数。
     * @param arg2 输入参数。
     * @param obj1 输入参数。
     */
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object obj, int what,
                                              int arg1, int arg2, Object obj1) {
        ExSurfaceTexture t = null;
        SurfaceRenderer r = (SurfaceRenderer) ((WeakReference<?>) obj).get();
        if (r == null) {
            return null;
        }
        // Only code 2 returns a value, the new texture; all other codes return null.
        if (what == 2) {
            // Gen texture.
            t = r.createSurfaceTexture(arg1);
        } else {
            if (r.renderHandler != null) {
                Message m = r.renderHandler.obtainMessage(what, arg1, arg2,
                        obj1);
                r.renderHandler.sendMessage(m);
            }
        }
        return t;
    }

    /**
     * @param infoSurfaceTexture 弱引用。
     */
    @SuppressWarnings("unused")
    private final native void native_setup(Object infoSurfaceTexture);

    /**
     * Like the texture's field, it is never assigned in Java; a non-zero value gates finalize and
     * message handling.
     */
    private long m_lNativeContext;

    /**
     * @param view 0或1。
     * @param w 宽。
     * @param h 高。
     */
    private final native void native_initRenderer(int view, int w, int h);

    private final native void native_viewDestroyed();

    private final native void native_reset();

    private final native void native_renderFrame();

    @SuppressWarnings("unused")
    private final native void native_finalize();

    @SuppressWarnings("unused")
    private native void native_release();

    static {
        // Runs once when the class initializes, so the native library must already be loaded or
        // this throws UnsatisfiedLinkError.
        native_init();
    }

    /**
     * Releases only the native side; the tracked textures are released in onSurfaceDestroyed.
     */
    public void release() {
        native_release();
    }

    @Override
    protected void finalize() {
        // Calls native_finalize rather than native_release.
        if (m_lNativeContext != 0) {
            native_finalize();
        }
    }

    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {

        private SurfaceRenderer owner;

        public EventHandler(SurfaceRenderer owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner.m_lNativeContext == 0) {
                DebugLog.warning(TAG,
                        "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case 1:
                    owner.requestRender();
                    break;
                case 3:
                    // At state 5, replay drops it to 3, so the next frames run view-1 init, reset,
                    // then render. At state 2 it only sets needsRenderInit, which is applied
                    // during the pending init.
                    boolean replay;
                    synchronized (owner) {
                        replay = state > 3;
                        if (replay) {
                            state = 3;
                        } else {
                            needsRenderInit = true;
                        }
                    }
                    if (replay) {
                        view.setRenderMode(1);
                        owner.requestRender();
                    }
                    break;
                case 4:
                    // Going back to 4 makes the next frame call native_reset. Lower states reach 4
                    // on their own.
                    if (state > 4) {
                        state = 4;
                    }
                    view.setRenderMode(1);
                    owner.requestRender();
                    break;
                default:
                    DebugLog.error(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }

    }

    protected void requestRender() {
        view.requestRender();
    }
}
