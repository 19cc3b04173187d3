package com.lorvedex.xiaoyu.bean;

import java.io.Serializable;

/**
 * A picked local video: its path and a cover picture path (may be null).
 */
public class MediaItem implements Serializable {

    /**
     * Path of the picked video file itself.
     */
    private String data;
    private String imageUrl;

    /**
     * Both values are fixed here, because the class has no setters.
     */
    public MediaItem(String data, String imageUrl) {
        this.data = data;
        this.imageUrl = imageUrl;
    }

    public String getData() {
        return data;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
