// Stand-in for the Aliyun VOD upload SDK's VodHttpClientConfig (no network is used by the stand-in).
package com.alibaba.sdk.android.vod.upload.session;

public class VodHttpClientConfig {
    public static class Builder {
        public Builder setMaxRetryCount(int count) { return this; }
        public Builder setConnectionTimeout(int millis) { return this; }
        public Builder setSocketTimeout(int millis) { return this; }
        public VodHttpClientConfig build() { return new VodHttpClientConfig(); }
    }
}
