/*
 * Holds a resource id, name, price and a resource_snapshot string.
 */
package com.pelrotia.common.api;

public class OrderDetailInfo extends AbsApiData {
    public String resourse_id;
    public String name;
    public String price;
    public String resource_snapshot;
}
