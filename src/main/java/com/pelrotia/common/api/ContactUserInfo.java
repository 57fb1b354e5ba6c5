/*
 * Holds a contact's display name, head image URL and description text.
 */
package com.pelrotia.common.api;

public class ContactUserInfo extends AbsApiData{
    public String userName;
    public String userHeadImgUrl;
    public String useDescription;
}
