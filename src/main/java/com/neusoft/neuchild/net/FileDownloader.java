/*
 * Downloads a URL with HttpURLConnection into a sibling ".tmp" file, then renames it onto the
 * target, and returns true only when the server answered 200, the copy finished and the rename
 * succeeded.
 */
package com.neusoft.neuchild.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one file; runs on a background thread.
 */
public class FileDownloader {

    /**
     * Writes the file through a temporary one, so a broken download leaves no partial file.
     */
    public static boolean download(String url, File target) {
        // For a target of /a/update.apk the temporary file is /a/update.apk.tmp, in the same
        // directory as the target.
        File temp = new File(target.getPath() + ".tmp");
        target.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds. An expired timeout throws an IOException, which
            // the catch below turns into false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any other status, such as 404, returns false before the temporary file is opened.
            if (connection.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop. The
                // try-with-resources closes both streams before the rename.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            // Deletes the partly written temporary file. The target itself is not touched here.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
