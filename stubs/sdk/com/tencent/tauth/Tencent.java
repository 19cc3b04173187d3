// Stand-in for the Tencent QQ open SDK client: answers a share as the QQ app would, on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONObject;

import java.util.ArrayList;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(has(params, QQShare.SHARE_TO_QQ_TITLE) && has(params, QQShare.SHARE_TO_QQ_TARGET_URL), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL);
        answer(has(params, QzoneShare.SHARE_TO_QQ_TITLE) && has(params, QzoneShare.SHARE_TO_QQ_TARGET_URL)
                && images != null && !images.isEmpty(), listener);
    }

    private static boolean has(Bundle params, String key) {
        return !TextUtils.isEmpty(params.getString(key));
    }

    private static void answer(final boolean ok, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-6, "分享参数不完整"));
                }
            }
        });
    }
}
