/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService service = new OSSService();

    public static OSSService getService() {
        return service;
    }
}
