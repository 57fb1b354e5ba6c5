/*
 * Holds an error code, message and description, with ERROR_UNKNOW as a fixed code constant; inside
 * this package the simple name Error refers to this class, not java.lang.Error.
 */
package com.pelrotia.common.api;

public class Error extends AbsApiData {
    public static final int ERROR_UNKNOW = 400;

    public int code;
    public String msg;
    public String desc;
}
