/*
 * Mirrors a reply whose data object wraps the video list, so callers reach the videos through
 * getData().getVideoList().
 */
package com.lorvedex.xiaoyu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * COLLECT_LIST reply: {"code":0, "data":{"videoList":[VideoBean...]}}.
 */
public class CollectBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested payload object; static and Serializable so it goes along when the bean is serialized.
     */
    public static class DataBean implements Serializable {

        private List<VideoBean> videoList;

        public List<VideoBean> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<VideoBean> videoList) {
            this.videoList = videoList;
        }
    }
}
