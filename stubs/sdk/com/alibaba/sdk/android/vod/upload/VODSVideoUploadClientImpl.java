// Stand-in for the Aliyun VOD upload SDK's client. The cloud service can't be had: on its own
// thread it reads the video file in parts of the session's part size, reports progress over the
// real byte count and succeeds with a video id = hex MD5 of the file's bytes and the image path
// as the image URL. It fails when a credential is empty or the file can't be read (or is empty).
// Callbacks come from the upload thread, as from the real client: VideoUploadActivity's callbacks
// only set fields and go through its main-thread Handler, so nothing is posted here.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
    public VODSVideoUploadClientImpl(Context context) {
    }

    @Override public void init() { }
    /**
     * The region is ignored here; the real client sends uploads to the VOD service in the region
     * set.
     */
    @Override public void setRegion(String region) { }
    @Override public void setRecordUploadProgressEnabled(boolean enabled) { }

    // The stand-in never reports an expired token, so there is nothing to refresh.
    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expiredTime) { }

    @Override
    public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(info.getAccessKeyId()) || TextUtils.isEmpty(info.getAccessKeySecret())
                        || TextUtils.isEmpty(info.getSecurityToken())) {
                    callback.onUploadFailed("MissingCredentials", "accessKeyId, accessKeySecret and securityToken are required");
                    return;
                }
                File file = new File(String.valueOf(info.getVideoPath()));
                long total = file.length();
                String videoId;
                try (InputStream in = new FileInputStream(file)) {
                    if (total == 0) throw new java.io.IOException("empty file");
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    byte[] part = new byte[(int) info.getPartSize()];
                    long done = 0;
                    for (int n; (n = in.read(part)) > 0; ) {
                        md5.update(part, 0, n);
                        done += n;
                        callback.onUploadProgress(done, total);
                    }
                    videoId = String.format("%032x", new BigInteger(1, md5.digest()));
                } catch (Exception e) {
                    callback.onUploadFailed("FileNotReadable", info.getVideoPath() + ": " + e.getMessage());
                    return;
                }
                callback.onUploadSucceed(videoId, info.getImagePath());
            }
        }, "vod-upload").start();
    }
}
