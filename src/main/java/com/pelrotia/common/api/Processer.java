/*
 * Holds a user id, name and photo.
 */
package com.pelrotia.common.api;

public class Processer extends AbsApiData {
    public String userid;
    public String name;
    public String photo;
}
