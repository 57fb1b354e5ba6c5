/*
 * Pixel endpoints of one grid line that ReportDevelopment draws.
 */
package com.pelrotia.recruit.view;

public class LineProxy {

    public float startX;
    public float startY;
    public float stopX;
    public float stopY;


}
