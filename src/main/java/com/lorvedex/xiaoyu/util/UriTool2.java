/*
 * Resolves a Uri to a local file path, preferring the provider's DATA column and falling back to a
 * copy in the cache dir. queryColumn turns any failed lookup into null.
 */
package com.lorvedex.xiaoyu.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class UriTool2 {

    /**
     * file:// gives its path; content:// gives the DATA column, or else a copy in the cache dir.
     * Null when the uri cannot be read.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, including a null scheme, yields null.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // A DATA path is used only if a file exists there; otherwise the code falls through to
        // copying.
        if (path != null && new File(path).exists()) {
            return path;
        }
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // getName() keeps only the last segment, so a name "a/b.jpg" becomes cacheDir/b.jpg and
        // the copy never leaves the cache dir.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try {
            FileUtils.copy(context.getContentResolver().openInputStream(uri), copy);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider has no such column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
