/*
 * Pairs an int type code with an untyped payload object.
 */
package com.pelrotia.common.api;

public class Draft extends AbsApiData{
    public int type;
    public Object obj;
}
