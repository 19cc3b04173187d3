// Stand-in for the Aliyun VOD upload SDK's VodSessionCreateInfo and its Builder (keeps what the
// upload stand-in reads: paths, credentials, part size).
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

public class VodSessionCreateInfo {
    private String imagePath, videoPath, accessKeyId, accessKeySecret, securityToken;
    private long partSize = 1024 * 1024;

    public String getImagePath() { return imagePath; }
    public String getVideoPath() { return videoPath; }
    public String getAccessKeyId() { return accessKeyId; }
    public String getAccessKeySecret() { return accessKeySecret; }
    public String getSecurityToken() { return securityToken; }
    public long getPartSize() { return partSize; }

    public static class Builder {
        private final VodSessionCreateInfo info = new VodSessionCreateInfo();

        public Builder setImagePath(String path) { info.imagePath = path; return this; }
        public Builder setVideoPath(String path) { info.videoPath = path; return this; }
        public Builder setAccessKeyId(String id) { info.accessKeyId = id; return this; }
        public Builder setAccessKeySecret(String secret) { info.accessKeySecret = secret; return this; }
        public Builder setSecurityToken(String token) { info.securityToken = token; return this; }
        /**
         * Request id, expiry time, transcode flag, video info and HTTP config are dropped here and
         * have no getters; the SDK's builder passes them into the session.
         */
        public Builder setRequestID(String requestId) { return this; }
        public Builder setExpriedTime(String time) { return this; }
        public Builder setIsTranscode(boolean transcode) { return this; }
        public Builder setSvideoInfo(SvideoInfo svideoInfo) { return this; }
        public Builder setPartSize(long size) { info.partSize = size; return this; }
        public Builder setVodHttpClientConfig(VodHttpClientConfig config) { return this; }
        public VodSessionCreateInfo build() { return info; }
    }
}
