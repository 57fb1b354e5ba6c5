/*
 * Holds a response envelope: a string data payload, an int code, a message and a boolean result.
 */
package com.pelrotia.common.api;

/**
 * 类描述：邀请码接口
 */
public class InvitationToWX extends AbsApiData {
    public String data;
    public int code;
    public String msg;
    public boolean result;
}
