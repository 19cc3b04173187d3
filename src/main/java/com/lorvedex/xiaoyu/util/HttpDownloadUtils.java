/*
 * Downloads a URL to a file synchronously with HttpURLConnection and reports 0 or -1 instead of
 * throwing.
 */
package com.lorvedex.xiaoyu.util;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download; call it off the main thread.
 */
public class HttpDownloadUtils {

    /**
     * @return 0 when saved to path/fileName, -1 on failure
     */
    public int downFile(String urlStr, String path, String fileName) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Any final status other than 200, 206 included, returns -1 without creating the
            // directory or file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return -1;
            }
            File dir = new File(path);
            dir.mkdirs();
            try {
                // copy closes the connection's input stream itself; disconnect then releases the
                // connection even if writing failed.
                FileUtils.copy(conn.getInputStream(), new File(dir, fileName));
            } finally {
                conn.disconnect();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
