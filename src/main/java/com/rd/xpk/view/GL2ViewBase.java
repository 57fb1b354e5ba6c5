/*
 * Wraps a GLSurfaceView that asks for a GLES 2 context and passes its renderer callbacks on to a
 * ViewRenderer, which also hears when the surface is destroyed. setRenderer may be called only
 * once, as GLSurfaceView allows.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the engine's SurfaceRenderer draws into: a GLSurfaceView (GLES 2) that also tells
 * its renderer when the surface goes.
 */
public class GL2ViewBase extends GLSurfaceView {
    /**
     * Kept so surfaceDestroyed can reach it. It stays null until setRenderer is called.
     */
    private ViewRenderer renderer;

    public interface ViewRenderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    public GL2ViewBase(Context context) {
        this(context, null);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must come before setRenderer, and the constructor guarantees that order.
        setEGLContextClientVersion(2);
    }

    public void setRenderer(final ViewRenderer renderer) {
        this.renderer = renderer;
        // These three callbacks run on the GL thread and pass straight through.
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }

    @Override
    public void surfaceDestroyed(android.view.SurfaceHolder holder) {
        if (renderer != null) {
            // This runs on the UI thread with no GL10 at hand, hence null. It comes before super,
            // so the renderer hears before the surface is torn down.
            renderer.onSurfaceDestroyed(null);
        }
        super.surfaceDestroyed(holder);
    }
}
