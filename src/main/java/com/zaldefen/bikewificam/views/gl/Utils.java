/*
 * Wraps Log.d and Log.e under one tag and writes only while the static isPrint switch is on; LOGE
 * joins message and value.
 */
package com.zaldefen.bikewificam.views.gl;

import android.util.Log;

public class Utils 
{
	private static boolean isPrint = true;
	private static final String TAG ="Utils";
	public static void LOGD(String msg) 
	{
		if(isPrint)
		{
			Log.d( TAG, msg );
		}
	}
	
	public static void LOGE(String msg,String val)
	{
		if(isPrint)
		{
			Log.e( TAG, msg + val );
		}
	}
}
