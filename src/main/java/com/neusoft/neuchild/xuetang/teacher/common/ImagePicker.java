/*
 * Static helpers that start a camera capture (request code 8194) or a gallery pick (request code
 * 8193), then turn the returned result into a file path. A capture is a two-step sequence:
 * capturePhoto builds an intent that tells the camera where to write and records that path in
 * lastPhotoPath. onCaptureResult, called from the matching onActivityResult, then confirms or
 * clears that path and asks the media scanner to index the file. A pick result is resolved
 * separately by querying its content Uri in getPathFromUri.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ImagePicker {
    /**
     * Path that the latest capture intent asked the camera to write to. Because it is static, all
     * callers share one slot; a second capture started before the first result arrives replaces
     * the path onCaptureResult will report.
     */
    private static String lastPhotoPath = null;

    private static String buildPhotoFileName()
    {
        // The name is prefix plus a timestamp to the second plus the suffix. Two captures within
        // the same second therefore get the same file name in the same directory.
        return StorageConfig.PHOTO_PREFIX + DateFormat
                .format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA))
                + StorageConfig.PHOTO_SUFFIX;
    }

    private static Intent createCaptureIntent(){
        Intent intent = null;
        // Cleared first, so a failure to create the directory leaves no stale path for
        // onCaptureResult to return.
        lastPhotoPath = null;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = buildPhotoFileName();

        File captureFile = new File(StorageConfig.CAPTURE_DIR, fileName);

        // When the directory is missing, the mkdirs result decides whether capture may go ahead;
        // if it fails, the method returns null.
        boolean canCapture = true;
        // 创建存放拍摄图片的目录
        if (!captureFile.getParentFile().exists()) {
            canCapture = captureFile.getParentFile().mkdirs();
        }

        if (canCapture) {
            lastPhotoPath = captureFile.getAbsolutePath();

            // EXTRA_OUTPUT makes the camera write the full image to this file, so the result
            // Intent is not needed to locate it.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            intent = captureIntent;
        }

        return intent;
    }

    /**
     * Returns true only when the capture intent was built and started; the result comes back to
     * the activity with request code 8194.
     */
    public static boolean capturePhoto(Activity activity){
        boolean canCapture = false;

        if (activity != null) {
            Intent intent = createCaptureIntent();
            if (intent != null) {
                activity.startActivityForResult(intent, 8194);

                canCapture = true;
            }
        }

        return canCapture;
    }

    /**
     * Fragment variant: the result is delivered to the fragment's onActivityResult with the same
     * request code.
     */
    public static boolean capturePhoto(Fragment fragment){
        boolean canCapture = false;

        if (fragment != null) {
            Intent intent = createCaptureIntent();
            if (intent != null) {
                fragment.startActivityForResult(intent, 8194);

                canCapture = true;
            }
        }

        return canCapture;
    }

    /**
     * Opens the external image picker with request code 8193; returns false only for a null
     * activity.
     */
    public static boolean pickImage(Activity activity)
    {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(intent, 8193);

        return true;
    }

    public static boolean pickImage(Fragment fragment)
    {
        if (fragment == null) {
            return false;
        }
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        fragment.startActivityForResult(intent, 8193);

        return true;
    }

    /**
     * Resolves a picked image's Uri by querying its DATA column. Returns null for a null intent, a
     * missing Uri, a missing column or an empty cursor.
     */
    public static String getPathFromUri(Activity activity, Intent intent)
    {
        String path = null;
        if (intent != null) {
            Uri selectedImageUri = intent.getData();
            if (selectedImageUri != null) {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.getContentResolver().query(selectedImageUri, proj, null, null, null);
                try {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex yields -1 when the column is absent, and moveToFirst fails on
                    // an empty result; either way path stays null. The cursor is closed in finally
                    // in all cases.
                    if (index >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Returns the captured file's path on RESULT_OK, otherwise null. Only the captured file is
     * rescanned.
     */
    public static String onCaptureResult(Activity activity, int resultCode)
    {
        // Needs both RESULT_OK and a recorded path. On API 19 and above the file is handed to
        // MediaScannerConnection; earlier versions send the scan-file broadcast instead.
        if (resultCode == Activity.RESULT_OK && lastPhotoPath != null) {
            // 使照片在相册被查询到
            if (Build.VERSION.SDK_INT >= 19) {
                MediaScannerConnection.scanFile(activity,
                        new String[]{lastPhotoPath}, null, null);
            }
            else {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(new File(lastPhotoPath))));
            }
        } else {
            // A cancelled or failed capture clears the shared path, so this call and any later one
            // before the next capture return null.
            lastPhotoPath = null;
        }
        return lastPhotoPath;
    }

    /**
     * Takes the Bitmap stored under "data" in the result extras, writes it as a quality-100 JPEG
     * to a new file in the capture directory and broadcasts a media scan. Returns null if the file
     * cannot be opened. The finally block recycles the bitmap and flushes and closes the stream
     * whether or not writing succeeded.
     */
    @Deprecated
    public static String saveBitmapFromIntent(Activity activity, Intent intent)
    {
        String path = null;
        if (intent != null) {
            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
            String filename = buildPhotoFileName();

            File file = new File(StorageConfig.CAPTURE_DIR, filename);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.getAbsolutePath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(file)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            path = file.getAbsolutePath();
        }

        return path;
    }
}
