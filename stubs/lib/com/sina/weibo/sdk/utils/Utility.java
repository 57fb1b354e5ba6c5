/* Stand-in for the old Weibo share SDK API (not served): sharing needs the Weibo app on the device, which is never installed here. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
