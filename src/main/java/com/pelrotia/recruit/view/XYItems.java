/*
 * Holds an x, y position paired with a text label.
 */
package com.pelrotia.recruit.view;

public class XYItems {
    public float x;
    public float y;
    public String lable;
}
