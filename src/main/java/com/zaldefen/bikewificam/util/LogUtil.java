/*
 * Thin wrappers that pass tag and message straight to android.util.Log.
 */
package com.zaldefen.bikewificam.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
