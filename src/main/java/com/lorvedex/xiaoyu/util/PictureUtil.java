package com.lorvedex.xiaoyu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class PictureUtil {

    /**
     * Request code of the camera; the callers read the photo back from
     * external storage/clip_temp.jpg.
     */
    public static final int TAKE_PHOTO = 168;

    /**
     * The camera writes the full-size picture to clip_temp.jpg rather than returning a thumbnail.
     * The result arrives in onActivityResult under TAKE_PHOTO.
     */
    public static void doTakePhoto(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg")));
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }
}
