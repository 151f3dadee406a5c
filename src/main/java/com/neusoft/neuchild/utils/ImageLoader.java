package com.neusoft.neuchild.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the server or from local files in ImageViews. Downloaded images are kept in a
 * disk cache (getCachePath) and decoded ones in memory; until an image is there, the view shows
 * the placeholder of the image's type.
 */
public class ImageLoader {

    /**
     * What an image is, which decides its placeholder.
     */
    public enum ImageType {
        BOOK_COVER(R.drawable.img_default_cover),
        NONE(0),
        AVATAR(R.drawable.img_default_avatar),
        SQUARE(0),
        SORT_IMAGE(0),
        PHOTO_VIEW(0),
        XT_AVATAR_BOY(R.drawable.img_default_avatar),
        XT_AVATAR_GIRL(R.drawable.img_default_avatar),
        XT_AVATAR_TEACHER(R.drawable.img_default_avatar);

        final int placeholder;

        ImageType(int placeholder) {
            this.placeholder = placeholder;
        }
    }

    /**
     * A url "drawable://<resource number>" names one of the app's own pictures.
     */
    public static final String DRAWABLE_SCHEME = "drawable://";

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, ImageType type) {
        displayImage(url, imageView, type.placeholder);
    }

    /**
     * Shows the placeholder (0 for none) at once and the image when it is loaded. A view that is
     * given another url meanwhile keeps the later one.
     */
    public void displayImage(final String url, final ImageView imageView, final int placeholder) {
        imageView.setTag(R.id.image_loader_url, url);
        if (url != null && url.startsWith(DRAWABLE_SCHEME)) {
            // The app's own picture, named by its resource number.
            imageView.setImageResource(Integer.parseInt(url.substring(DRAWABLE_SCHEME.length())));
            return;
        }
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        } else {
            imageView.setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag(R.id.image_loader_url))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The disk-cache file of a downloaded image (it exists once the image has been shown).
     */
    public String getCachePath(String url) {
        return new File(AppConfig.ROOT_PATH + "imagecache", Integer.toHexString(url.hashCode())).getAbsolutePath();
    }

    private Bitmap load(String url) {
        if (url.startsWith("file:")) {
            return BitmapFactory.decodeFile(url.substring("file:".length()).replaceFirst("^/+", "/"));
        }
        File file = new File(getCachePath(url));
        if (!file.isFile()) {
            File tmp = null;
            try {
                file.getParentFile().mkdirs();
                tmp = File.createTempFile("img", ".tmp", file.getParentFile());
                HttpURLConnection connection = (HttpURLConnection) new URL(RequestSender.toUrl(url)).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                tmp.renameTo(file);
            } catch (Exception e) {
                if (tmp != null) {
                    tmp.delete();
                }
                Logger.w("ImageLoader", url + ": " + e);
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
