/*
 * Tells whether a given app package is on the device by asking the package manager for its info,
 * and returns false when the package is not found.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps a share goes through are installed.
 */
public class AppInstallChecker {

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for basic info only. The result is not used, because only whether the
            // call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
