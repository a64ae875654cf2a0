/*
 * Reads the running app's display label and version name through the PackageManager.
 */
package com.talnovex.driver.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's label and version from the package manager.
 */
public class AppUtils {

    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager()
                .getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * The lookup is for the app's own package, and the not-found case returns an empty string
     * instead of throwing.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
