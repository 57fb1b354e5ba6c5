/* Stand-in for the old Aliyun OSS Android SDK 1.x (not served): a small client that stores objects on the stub server. */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    public int connectTimeout = 30000;
    public int socketTimeout = 30000;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentTaskNum(int num) {
    }

    public void setIsSecurityTunnelRequired(boolean required) {
    }
}
