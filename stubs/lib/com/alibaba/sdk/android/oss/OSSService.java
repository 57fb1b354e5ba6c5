/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/** Holds the settings the files of a bucket are uploaded with. */
public class OSSService {
    public String hostId;
    public TokenGenerator tokenGenerator;
    public ClientConfiguration conf = new ClientConfiguration();

    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public void setCustomStandardTimeWithEpochSec(long seconds) {
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.conf = conf;
    }

    public OSSBucket getOssBucket(String name) {
        return new OSSBucket(name);
    }

    public OSSFile getOssFile(OSSBucket bucket, String key) {
        return new OSSFile(this, bucket, key);
    }
}
