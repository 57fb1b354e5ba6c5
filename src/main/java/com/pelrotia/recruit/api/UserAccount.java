package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/** The account a login or register reply hands out. */
public class UserAccount extends AbsApiData {
    public String uid;
    public String token;
    public String personal_service_host;
    public String tenant_id;
    public String photo;
    public String user_name;
    public String step;

    public String getUid() {
        return uid;
    }
}
