/*
 * Plugs Glide into the chat SDK's image-loader hook: each path is loaded into the given view,
 * scoped to the activity.
 */
package com.lorvedex.xiaoyu.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

public class MQGlideImageLoader4 extends MQImageLoader {

    @Override
    public void displayImage(Activity activity, ImageView imageView, String path) {
        Glide.with(activity).load(path).into(imageView);
    }
}
