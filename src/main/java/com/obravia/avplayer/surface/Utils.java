package com.obravia.avplayer.surface;

import android.util.Log;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * All logging goes through this flag; LOGE prefixes the message with its first argument.
	 */
	private static boolean isPrint = true;
	public static void LOGD(String s) {
		if (isPrint) {
			Log.d(TAG, s);
		}
	}
	public static void LOGE(String a, String s) {
		if (isPrint) {
			Log.e(TAG, a + s);
		}
	}
}
