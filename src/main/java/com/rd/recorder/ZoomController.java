package com.rd.recorder;

import android.hardware.Camera;

/**
 * Keeps the zoom level of the open camera within what it supports.
 */
public class ZoomController {
    private Camera camera;
    private int zoom;
    private int maxZoom;

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Reads the camera's zoom range; a camera without zoom keeps 0.
     */
    public void init() {
        Camera.Parameters params = camera.getParameters();
        maxZoom = params.isZoomSupported() ? params.getMaxZoom() : 0;
        zoom = Math.min(zoom, maxZoom);
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(0, Math.min(zoom, maxZoom));
        if (camera != null && maxZoom > 0) {
            Camera.Parameters params = camera.getParameters();
            params.setZoom(this.zoom);
            camera.setParameters(params);
        }
    }
}
