package com.rd.lib.ui;

/**
 * A view that turns its content to the device orientation, in degrees (0, 90, 180 or 270).
 */
public interface Rotatable {
    void setOrientation(int degrees);
}
