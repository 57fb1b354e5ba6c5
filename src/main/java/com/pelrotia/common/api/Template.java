/*
 * Pairs an int id with a name.
 */
package com.pelrotia.common.api;

public class Template extends AbsApiData  {
    public int id;
    public String name;
}
