/*
 * Holds PreviewSurface, a GLSurfaceView that forwards GLSurfaceView's three renderer callbacks to
 * its own Renderer interface. That interface adds hooks for surface destruction, pause and resume,
 * which the view calls itself. setRenderer must run before the view is paused, resumed or
 * destroyed, because those overrides call the renderer without a null check.
 */
package com.rd.recorder;

import android.content.Context;
import android.opengl.EGLConfig;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL views of the recorder.
 */
class GlViews {
    /**
     * The camera preview drawn by GL. Render mode 2 lets the renderer choose through setColorSpace:
     * 1 draws continuously while it is configuring, 0 draws when a camera frame arrives.
     */
    static class PreviewSurface extends GLSurfaceView {
        interface Renderer {
            void onSurfaceCreated(GL10 gl, EGLConfig config);

            void onSurfaceChanged(GL10 gl, int width, int height);

            void onDrawFrame(GL10 gl);

            void onSurfaceDestroyed(GL10 gl);

            void onPause(GL10 gl);

            void onResume(GL10 gl);
        }

        private Renderer renderer;
        private boolean followRenderer;
        private int renderMode = RENDERMODE_CONTINUOUSLY;

        PreviewSurface(Context context) {
            super(context);
            // Requests an OpenGL ES 2.0 context; GLSurfaceView needs this before setRenderer.
            setEGLContextClientVersion(2);
        }

        void setRenderer(final Renderer renderer) {
            this.renderer = renderer;
            super.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
                    // The config GLSurfaceView supplies is the javax type, not the android.opengl
                    // one the interface declares, so null is passed on and renderers must not use
                    // it.
                    renderer.onSurfaceCreated(gl, null);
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
            // GLSurfaceView only takes setRenderMode after setRenderer, which is why an earlier
            // mode is held in renderMode and applied here.
            super.setRenderMode(renderMode);
        }

        /**
         * May come before setRenderer; the mode then applies once the renderer is set.
         */
        @Override
        public void setRenderMode(int mode) {
            // For example, mode 2 sets followRenderer and starts with continuous drawing, while
            // mode 0 clears the flag so later setColorSpace calls do nothing.
            followRenderer = mode == 2;
            renderMode = followRenderer ? RENDERMODE_CONTINUOUSLY : mode;
            if (renderer != null) {
                super.setRenderMode(renderMode);
            }
        }

        void setColorSpace(int mode) {
            // Acts only in follow mode, and skips the call when the mode would not change.
            if (followRenderer && mode != getRenderMode()) {
                super.setRenderMode(mode);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Queued so the renderer's teardown runs on the GL thread rather than on the UI thread
            // that calls this.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.onSurfaceDestroyed(null);
                }
            });
            super.surfaceDestroyed(holder);
        }

        @Override
        public void onPause() {
            // The renderer hears of the pause before the GL thread is paused, and of the resume
            // only after it has restarted.
            renderer.onPause(null);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            renderer.onResume(null);
        }
    }
}
