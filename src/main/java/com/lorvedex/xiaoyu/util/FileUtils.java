package com.lorvedex.xiaoyu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Re-encodes the picture as JPEG, lowering the quality and then halving the size until it
     * fits in maxBytes, and writes it to a new file in the temp (cache) directory.
     */
    public static File compressImg(File file, long maxBytes) throws IOException {
        // decodeFile returns null for a missing or unreadable file as well as for data that is not
        // a picture.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + file);
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The loop stops once a side reaches 1 pixel, so the result can still exceed maxBytes.
        while (out.size() > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Quality drops 90, 80 and so on down to 30. Only then is the bitmap halved on each
            // pass, for example 4000x3000 to 2000x1500.
            if (quality > 30) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Each call makes a new, uniquely named file, and nothing here deletes it.
        File result = File.createTempFile("compress", ".jpg");
        FileOutputStream fos = new FileOutputStream(result);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return result;
    }

    /** Writes the stream to the file, then closes the stream. */
    public static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // in is closed here too, so the caller must not reuse the stream.
            in.close();
            out.close();
        }
    }
}
