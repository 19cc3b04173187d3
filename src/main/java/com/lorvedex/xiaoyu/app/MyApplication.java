package com.lorvedex.xiaoyu.app;

import android.app.Application;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application exists.
     */
    private static MyApplication instance;

    /**
     * Video sources are set and uploads run only while this is on.
     */
    public static boolean isPlayVideo = true;

    /**
     * Picks the item_home_vedio_jz layout for video pages instead of item_home_vedio.
     */
    public boolean isJZVideo = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
