/*
 * Defines the action strings the app sends as shared constants, each prefixed with the package
 * name.
 */
package com.pelrotia.recruit;

/**
 * 管理所有发送的 Action
 *
 */
public class Actions {
    public static final String ACTION_LOGIN_IN    = "com.pelrotia.recruit.ACTION_LOGIN_IN";   //进行过登录操作
    public static final String ACTION_HIDE_KEYBORD = "com.pelrotia.recruit.ACTION_HIDE_KEYBORD";  //隐藏键盘



}
