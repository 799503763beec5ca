package com.zaldefen.bikewificam.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldefen.bikewificam.MirrorApp;

/**
 * 本地配置读写，使用应用默认的SharedPreferences
 * Callers pass no context, so the application from MirrorApp.getInstance() is used; it must have
 * been created.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MirrorApp.getInstance());
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background. A getString right after still sees the new
        // value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
