/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
