/*
 * Mutable point: x and y are set at construction, plus extra floats and a score text.
 */
package com.pelrotia.recruit.view;

public class PointProxy {
    public float x;
    public float y;
    public PointProxy(float x,float y){
        this.x = x;
        this.y = y;
    }
    public float sx,sy,tx,ty,tsweep;
    public String score;
}
