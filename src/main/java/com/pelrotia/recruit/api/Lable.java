/*
 * Plain holder for one label name, not derived from AbsApiData.
 */
package com.pelrotia.recruit.api;

public class Lable {

    public String name;
}
