// Stand-in for the Aliyun VOD upload SDK's SvideoInfo (video metadata, unused by the upload stand-in).
package com.alibaba.sdk.android.vod.upload.model;

public class SvideoInfo {
    public void setTitle(String title) { }
    public void setDesc(String desc) { }
    public void setCateId(int cateId) { }
}
