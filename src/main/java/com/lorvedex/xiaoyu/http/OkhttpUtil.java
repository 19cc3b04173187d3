/*
 * Sends GET, form POST, JSON POST and multipart upload requests on one shared OkHttpClient and
 * delivers the outcome on the main thread. Every public method builds a Request and hands it to
 * enqueue, which runs it asynchronously; a network error, a non-2xx status or a failed body read
 * reaches CallBackString.onFailure, and a successful body, read fully as a string, reaches
 * onResponse. Null parameter values are sent as empty strings.
 */
package com.lorvedex.xiaoyu.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {

    /**
     * One client for all calls, so connections and threads are pooled; a connect over 15 s or a
     * silent read over 30 s fails the call.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void okHttpGet(String url, CallBackUtil.CallBackString callBack) {
        okHttpGet(url, null, callBack);
    }

    public static void okHttpGet(String url, Map<String, String> params, CallBackUtil.CallBackString callBack) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, synchronously in the
        // caller, before anything is queued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Query values are URL-encoded by the builder, so {"q":"a b"} becomes ?q=a%20b.
                builder.addQueryParameter(e.getKey(), value(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil.CallBackString callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), value(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    public static void okHttpPostJson(String url, String json, CallBackUtil.CallBackString callBack) {
        // A null json still sends a POST, with an empty form body instead of JSON.
        RequestBody body = json == null ? new FormBody.Builder().build()
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    /**
     * Multipart form: the params as text parts plus the file under fileKey with its own name.
     * fileType is the part's media type; callers pass "file", which is no media type, so the part
     * goes as application/octet-stream.
     */
    public static void okHttpUploadFile(String url, File file, String fileKey, String fileType,
                                        Map<String, String> params, CallBackUtil.CallBackString callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addFormDataPart(e.getKey(), value(e.getValue()));
            }
        }
        MediaType type = MediaType.parse(fileType);
        if (type == null) {
            type = MediaType.parse("application/octet-stream");
        }
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(type, file));
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callBack);
    }

    private static String value(String v) {
        return v == null ? "" : v;
    }

    private static void enqueue(Request request, final CallBackUtil.CallBackString callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // This calls the anonymous callback's own onFailure, so HTTP errors such
                        // as 404 arrive on the main thread as IOException("HTTP 404").
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read here on OkHttp's worker thread, before the response is
                    // closed in finally, and only the finished string is posted.
                    final String body = response.body().string();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Posting to the main looper is what makes both callback methods run on the UI thread.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
