/*
 * Holds one advertisement record: a numeric id, a title, a picture address and a link URL.
 */
package com.pelrotia.common.api;

public class Advertisement extends AbsApiData{
    public long id;
    public String title;
    public String picture_address;
    public String url;
}
