/*
 * Holds the video list deserialized from that reply, settable by a JSON mapper through its setter.
 */
package com.lorvedex.xiaoyu.bean;

import java.util.List;

/**
 * VIDEO_LIST reply: {"code":0, "data":[VideoBean...]}.
 */
public class AllVideoBean extends BaseBean {

    private List<VideoBean> data;

    public List<VideoBean> getData() {
        return data;
    }

    public void setData(List<VideoBean> data) {
        this.data = data;
    }
}
