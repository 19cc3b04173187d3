/*
 * Streams a URL into a file through OkHttp and reports progress, success or failure to a listener
 * on the main thread. get returns one shared instance with one client; download queues the call,
 * writes the body in 8 KB chunks on OkHttp's thread and posts each step through a main-looper
 * Handler, so the listener sees progress updates and then one success or one failure.
 */
package com.lorvedex.xiaoyu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url to dir/name; the listener is called on the main thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(Context context, String url, final String dir, final String name,
                         final OnDownloadListener listener) {
        // Created per download so every listener call for this file goes through the same
        // main-thread queue in order.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Thrown inside the try so a non-2xx status ends in the catch below and
                        // reaches onDownloadFailed like any other error.
                        throw new IOException("HTTP " + response.code());
                    }
                    File folder = new File(dir);
                    folder.mkdirs();
                    final File file = new File(folder, name);
                    // contentLength is -1 when the server sends no length; progress then stays at
                    // 0 until success.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len;
                        int last = -1;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // With total 200000 and sum 8192, progress is 819200 / 200000 = 4; sum
                            // is a long, so sum * 100 does not overflow for large files.
                            final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            // Only a change of whole percent is posted, so the main thread gets
                            // one update per percent rather than one per chunk.
                            if (progress != last) {
                                last = progress;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(progress);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                    }
                    // Success is posted only after the stream is closed, so the listener receives
                    // a complete file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
