/*
 * Wraps an Android SurfaceTexture bound to a GL texture object, plus a Surface on top of it, so
 * native code can drive it through postEventFromNative. The frame-available callback sets a flag
 * under a lock and wakes waiters. awaitFrame, reached through request code 1, consumes that flag,
 * latches the image and pushes the transform matrix to native code. Request code 2 returns the
 * Surface. Other codes go to a Handler, where code 3 releases everything.
 */
package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rd.xpk.editor.util.DebugLog;

import java.lang.ref.WeakReference;

/**
 * ExSurfaceTexture.
 */
public final class ExSurfaceTexture implements
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "ExSurfaceTexture";
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private float[] transformMatrix;
    /**
     * Guards frameAvailable, which the frame-available callback and awaitFrame read and write from
     * different threads.
     */
    private Object lock = new Object();
    /**
     * 当frameAvailable为true时才可调用updateTexImage方法。
     */
    private boolean frameAvailable;
    /**
     * No Java statement assigns this field. finalize and EventHandler read a non-zero value as a
     * live native context.
     */
    private long m_lNativeContext;
    @SuppressWarnings("unused")
    private EventHandler handler;

    /**
     * @param textureObject Texture对象。
     */
    public ExSurfaceTexture(int textureObject) {
        // Creates the handler and runs native setup before the SurfaceTexture and Surface exist.
        initHandler();
        transformMatrix = new float[16];
        // All 16 entries start as 1.0f until the first successful awaitFrame overwrites them with
        // getTransformMatrix.
        for (int i = 0; i < transformMatrix.length; i++) {
            transformMatrix[i] = 1.0f;
        }
        surfaceTexture = new SurfaceTexture(textureObject);
        // Registering this listener is the only thing that ever sets frameAvailable to true.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    /**
     * Uses the calling thread's looper if it has one, otherwise the main looper; the handler stays
     * null only if neither exists.
     */
    private void initHandler() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }
        /* Native setup requires a weak reference to our object. */
        native_setup(new WeakReference<ExSurfaceTexture>(this));
    }

    /**
     * The timeout is in milliseconds and waiting happens at most once. A timeout of 0 or less
     * never waits, so it returns true only if a frame is already pending, and returns false
     * without a warning. A timeout of 50 with no frame waits 50 ms, warns and returns false.
     */
    private boolean awaitFrame(int timeout) {
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    if (timeout > 0) {
                        lock.wait(timeout);
                    }
                    if (!frameAvailable) {
                        if (timeout > 0) {
                            DebugLog.warning(TAG, "Texture image not avaliable!");
                        }
                        return false;
                    }
                } catch (InterruptedException ex) {
                    // Ignore.
                    return false;
                }
            }
            // The flag is cleared under the lock before updateTexImage, so a frame arriving during
            // the update marks the next one as pending.
            frameAvailable = false;
        }
        // This must be called on the thread which glContext are current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        native_setTransformMatrix(transformMatrix);
        return true;
    }

    /**
     * 可能要在Native层中调用。
     *
     * @param obj 弱引用。
     * @param what 消息类型。
     * @param arg1 输入参数。
     * @param arg2 输入参数。
     * @param obj1 输入参数。
     */
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object obj, int what,
                                              int arg1, int arg2, Object obj1) {
        Object ret = null;
        // If the weak reference has been cleared, nothing is done and null is returned.
        ExSurfaceTexture t = (ExSurfaceTexture) ((WeakReference) obj).get();
        if (t != null) {
            // Code 1 returns Boolean.TRUE or null, and code 2 returns the Surface. Any other code
            // is posted to the handler and returns null.
            if (what == 1) {
                ret = t.awaitFrame(arg1) ? Boolean.TRUE : null;
            } else if (what == 2) {
                ret = t.getSurface();
            } else if (t.handler != null) {
                Message m = t.handler.obtainMessage(what, arg1, arg2, obj1);
                t.handler.sendMessage(m);
            }
        }
        return ret;
    }

    @Override
    protected void finalize() {
        // Skips release when there is no native context.
        if (m_lNativeContext != 0) {
            release();
        }
    }

    private Surface getSurface() {
        return surface;
    }

    /**
     * Surface before texture. Repeated calls skip the Java parts, but native_release still runs
     * each time.
     */
    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            // Detaching the listener first stops further callbacks from setting frameAvailable
            // after it is reset below.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
            synchronized (lock) {
                frameAvailable = false;
            }
        }
        native_release();
    }

    /**
     * @param mat 变换矩阵。
     */
    @SuppressWarnings("unused")
    private native void native_setTransformMatrix(float[] mat);

    final static native void native_init();

    /**
     * @param weakThis 弱引用。
     */
    @SuppressWarnings("unused")
    private final native void native_setup(Object weakThis);

    @SuppressWarnings("unused")
    private native void native_release();

    @SuppressWarnings("unused")
    private final native void native_finalize();

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // A second frame arriving before awaitFrame consumed the first only warns; one
            // updateTexImage latches the newest image.
            if (frameAvailable) {
                DebugLog.warning(TAG, " frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }

    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {

        private ExSurfaceTexture owner;

        public EventHandler(ExSurfaceTexture owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the native context is gone are dropped.
            if (owner.m_lNativeContext == 0) {
                DebugLog.warning(TAG,
                        "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                // Code 3 releases the surface, the texture and the native side.
                case 3:
                    owner.release();
                    break;

                default:
                    DebugLog.error(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

}
