/*
 * Holds one push message: its type ids, content and title, role, and user and tenant details. It
 * also holds group details, logo, operation type, and resource, recruit and zoom ids, with every
 * field kept as a String.
 */
package com.pelrotia.common.api;

public class PushMessage extends AbsApiData {
    public String type;
    public String msgTypeId;
    public String content;
    public String role;
    public String title;
    public String userId;
    public String operationType;
    public String tenantId;
    public String userName;
    public String resId;
    public String groupName;
    public String msgTypeInfo;
    public String groupId;
    public String logo;
    public String recruitInfoId;
    public String zoomId;
}
