/*
 * Gates Android info and debug logging behind the public isPrint switch, which starts false, plus
 * per-level flags that start true.
 */
package com.obravia.avplayer.util;

import android.util.Log;

public class LogUtil {
    public static boolean isPrint = false;
    private static boolean I = true;
    private static boolean D = true;

    public static void I(String TAG, String msg) {
        if (isPrint && I) {
            Log.i(TAG, msg);
        }
    }

    public static void D(String TAG, String msg) {
        if (isPrint && D) {
            Log.d(TAG, msg);
        }
    }
}
