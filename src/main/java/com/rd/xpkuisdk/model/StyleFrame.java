/*
 * Pairs an integer time with a pic string for one frame of a style.
 */
package com.rd.xpkuisdk.model;

public class StyleFrame {
    public int time;
    public String pic;

    public StyleFrame() {
    }

    @Override
    public String toString() {
        return "StyleT [time=" + time + ", pic=" + pic + "]";
    }

}
