/*
 * Holds one key and value string pair.
 */
package com.pelrotia.common.api;

public class LeaveInfo extends AbsApiData{
    public String key;
    public String value;
}
