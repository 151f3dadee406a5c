package com.neusoft.neuchild.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Device and version facts, read once when MainApplication starts.
 */
public class AppConfig {

    /**
     * The app's folder on external storage, ending with a separator.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/neuchild/";

    private static final AppConfig instance = new AppConfig();

    private String versionName = "";
    private int versionCode;
    private boolean tablet;
    private int screenWidth;
    private int screenHeight;
    private int sunlightId = -1;

    public static AppConfig getInstance() {
        return instance;
    }

    void init(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isTablet() {
        return tablet;
    }

    /**
     * Pads get the two-pane page layouts.
     */
    public boolean isPad() {
        return tablet;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The product this build is for; the car edition ("NeuCar") has no sharing.
     */
    public String getBrand() {
        return "NeuChild";
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * The sunlight reward waiting to be claimed when a book closes, or -1.
     */
    public int getSunlightId() {
        return sunlightId;
    }

    public void setSunlightId(int sunlightId) {
        this.sunlightId = sunlightId;
    }

    public void clearSunlight() {
        sunlightId = -1;
    }
}
