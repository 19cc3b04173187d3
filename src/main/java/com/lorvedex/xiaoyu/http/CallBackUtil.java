package com.lorvedex.xiaoyu.http;

import okhttp3.Call;

/**
 * Holds the callback types that OkhttpUtil delivers replies to.
 */
public class CallBackUtil {

    /**
     * Both methods are called on the main thread.
     */
    public static abstract class CallBackString {

        public abstract void onFailure(Call call, Exception e);

        /**
         * Receives the whole body, and only for 2xx replies.
         */
        public abstract void onResponse(String response);
    }
}
