package com.rd.recorder;

import android.content.Context;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the display surface of the camera view under Robolectric: once the camera view's
 * surface view is attached to a window it tells the camera view that its surface exists. It
 * shadows the camera view, not SurfaceView, so that other surface views (VideoView,
 * GLSurfaceView) keep their own shadows.
 */
@Implements(className = "com.rd.recorder.SurfaceCamera", isInAndroidSdk = false)
public class ShadowCameraSurface extends ShadowViewGroup {
    @RealObject
    private SurfaceCamera camera;

    @Implementation
    protected void __constructor__(Context context) {
        Shadow.invokeConstructor(SurfaceCamera.class, camera, ClassParameter.from(Context.class, context));
        final SurfaceView view = (SurfaceView) camera.getChildAt(0);
        // A view's posted runnables run once it is attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                ShadowSurfaceView surface = Shadow.extract(view);
                camera.surfaceCreated(surface.getFakeSurfaceHolder());
            }
        });
    }
}
