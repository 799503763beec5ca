package com.obravia.avplayer.surface;

import android.util.Log;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * All logging goes through this flag; LOGE logs the message followed by the value.
	 */
	private static boolean isPrint = true;
	public static void LOGD(String msg) {
		if (isPrint) {
			Log.d(TAG, msg);
		}
	}
	public static void LOGE(String msg, String val) {
		if (isPrint) {
			Log.e(TAG, msg + val);
		}
	}
}
