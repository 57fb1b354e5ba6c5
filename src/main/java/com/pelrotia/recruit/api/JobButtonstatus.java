/*
 * Two flags telling whether a job may be favorited or added to send history.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class JobButtonstatus extends AbsApiData {

    public boolean enable_favorite; //是否可以加入收藏

    public boolean enable_send_history; //是否可以发职位到发件历史


}
