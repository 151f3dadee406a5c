package com.neusoft.neuchild.app;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.neusoft.neuchild.data.VersionInfo;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * The application: holds app-wide state and starts the shared components.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private VersionInfo versionInfo;
    private boolean componentsReady;
    private DownloadManager downloadManager;
    private CourseHelper courseHelper;
    /**
     * Whether the bookshelf shows series instead of single books, kept while the app runs.
     */
    private boolean seriesMode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.getInstance().init(this);
    }

    /**
     * The running application, for code that has no context of its own (the school module's
     * request pool).
     */
    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Creates the shared request queue; later calls do nothing.
     */
    public void initComponents() {
        if (!componentsReady) {
            RequestSender.getRequestQueue(this);
            componentsReady = true;
        }
    }

    /**
     * Starts analytics.
     */
    public void initServices() {
        AnalyticsUtils.init(this);
    }

    /**
     * The app's one download manager, shared by all screens.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    /**
     * Relays the app's downloads to the lesson screen that listens.
     */
    public synchronized CourseHelper getCourseHelper() {
        if (courseHelper == null) {
            courseHelper = new CourseHelper(getDownloadManager());
        }
        return courseHelper;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Keeps the server's version info; a newer version than this one is announced to the screen
     * in front, which shows the update dialog.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
        if (versionInfo != null && versionInfo.getVersion() != null
                && compareVersions(versionInfo.getVersion(), AppConfig.getInstance().getVersionName()) > 0) {
            Intent intent = new Intent("com.neusoft.neuchild.update.hint.download");
            intent.putExtra("description", versionInfo.getDescription());
            intent.putExtra("force", versionInfo.isForce());
            intent.putExtra("latestVersion", versionInfo.getVersion());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Compares two versions part by part as numbers, so "10.0.0" is newer than "5.0.0"; a missing
     * part counts as 0.
     */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = (i < parts.length ? DeviceUtils.toInt(parts[i]) : 0)
                    - (i < otherParts.length ? DeviceUtils.toInt(otherParts[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * How the bookshelf is shown: 0 is the shelf the user edits (the only view this app has).
     */
    public int getViewMode() {
        return 0;
    }

    public boolean isSeriesMode() {
        return seriesMode;
    }

    public void setSeriesMode(boolean seriesMode) {
        this.seriesMode = seriesMode;
    }
}
