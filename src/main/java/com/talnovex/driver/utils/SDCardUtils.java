package com.talnovex.driver.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * External storage: where the CarDriver folder lives, and copies into the gallery.
 */
public class SDCardUtils {

    private static final String TAG = "SDCardUtils";

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Copies the video into the gallery's camera folder and returns the copy's path, or null when
     * the copy fails.
     */
    public static String copyVideoToGallery(String videoPath) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, new File(videoPath).getName());
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(videoPath);
             OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            DLog.d(TAG, "copy fail: " + e.getMessage());
            return null;
        }
        return target.getPath();
    }
}
