// Stand-in for the Meiqia SDK's image loader holder.
package com.meiqia.meiqiasdk.imageloader;

public class MQImage {
    private static MQImageLoader loader;

    public static void setImageLoader(MQImageLoader imageLoader) {
        loader = imageLoader;
    }
}
