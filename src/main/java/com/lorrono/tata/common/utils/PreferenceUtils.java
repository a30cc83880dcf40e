/*
 * Reads and writes single string or int values in one private preferences file.
 */
package com.lorrono.tata.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrono.tata.QDApplication;

/**
 * Static key/value store on the app's SharedPreferences file "tata", reached through
 * QDApplication.getContext(), so callers pass no Context.
 */
public class PreferenceUtils {
    public static final String PREFS_NAME = "tata";

    /**
     * Gets the preferences anew on each call. It needs QDApplication.onCreate to have run, because
     * the context is null before then.
     */
    public static SharedPreferences getPreferences() {
        return QDApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply() updates the in-memory copy at once, so a getString right after sees the new
        // value; the disk write happens later.
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
