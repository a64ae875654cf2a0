package com.talnovex.driver.utils;

import android.util.Log;

import com.talnovex.driver.common.AppConfig;

/**
 * Debug log that prints only while AppConfig.PRINT_LOG is on.
 */
public class DLog {

    public static void d(String tag, String msg) {
        if (AppConfig.PRINT_LOG) {
            Log.d(tag, msg);
        }
    }
}
