/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;

public class OSSBucket {
    public final String name;

    public OSSBucket(String name) {
        this.name = name;
    }

    public void setBucketACL(AccessControlList acl) {
    }
}
