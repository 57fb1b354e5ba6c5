/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
