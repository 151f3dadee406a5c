/*
 * Copies a file's bytes to another path, creating the target's missing folders first;
 * try-with-resources closes both streams even when the copy fails.
 */
package com.neusoft.neuchild.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Copies a file, making the target's folder when it is missing.
     */
    public static void copyFile(String fromPath, String toPath) throws IOException {
        File target = new File(toPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop; each pass writes only
            // the n bytes just read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
