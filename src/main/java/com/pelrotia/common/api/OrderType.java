/*
 * Pairs an order type code with its order_type_name.
 */
package com.pelrotia.common.api;

public class OrderType extends AbsApiData {
    public String order_type;
    public String order_type_name;
}
