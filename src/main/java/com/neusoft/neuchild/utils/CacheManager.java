package com.neusoft.neuchild.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * A small disk cache of serializable values (lists, drafts, texts) by key, kept in the app's cache
 * folder so a page can show its last data before the server answers.
 */
public class CacheManager {

    private final File folder;

    private CacheManager(Context context) {
        folder = new File(context.getApplicationContext().getCacheDir(), "cache_manager");
        folder.mkdirs();
    }

    /**
     * The cache keeps no state besides its folder, so every call may make a new one.
     */
    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.w("CacheManager", "cannot store " + key + ": " + e);
        }
    }

    /**
     * The value stored under the key, or null when there is none or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    public synchronized void clear() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File file(String key) {
        try {
            return new File(folder, URLEncoder.encode(key, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
