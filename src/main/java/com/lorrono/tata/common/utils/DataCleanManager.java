/*
 * Measures and clears the app's internal and external cache folders. Sizes are summed recursively
 * and formatted with a binary unit. Clearing removes the folders' contents and also empties the
 * shared preferences file, which includes the stored login.
 */
package com.lorrono.tata.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders. Clearing also empties the PreferenceUtils store;
 * the callers write back what they keep.
 */
public class DataCleanManager {

    /**
     * Adds the external cache only when storage is mounted; a null external folder counts as 0 in
     * getFolderSize.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        // apply() clears the memory copy at once and writes the file in the background.
        PreferenceUtils.getPreferences().edit().clear().apply();
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles gives null on an I/O error, which is treated as nothing to delete.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            deleteDir(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** "512B", "12.5KB", "3.2MB" or "1.1GB", one decimal. */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // The loop stops at GB, so larger sizes stay in GB. Example: 1,300,000 bytes becomes
        // 1269.5 and then 1.24, which gives "1.2MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
