/*
 * Holds a title, string and int type values, a bubble count and two int background values; unlike
 * most classes here it does not extend AbsApiData.
 */
package com.pelrotia.common.api;

public class Item{
    public String title;
    public String stringType;
    public int type = 0;
    public int bubbleCount;
    public int backGroundDrawable;
    public int backGroudImageRes;

}
