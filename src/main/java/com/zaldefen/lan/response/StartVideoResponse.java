/*
 * Opens the device's video stream on AM_CHANNEL and times the call. doResquest logs before and
 * after the native open, with the elapsed milliseconds, and returns the code untouched. Both
 * result hooks wrap that code with the startVideo command.
 */
package com.zaldefen.lan.response;

import android.util.Log;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartVideoResponse extends BaseResponse<BaseResult> {

	public StartVideoResponse(LanSession session) {

		super(session, AM_CHANNEL, BaseResult.PlatCmd.startVideo);

	}

	/**
	 * 请求主方法，直接调用底层并记录耗时
	 * 
	 * @param channelIndex
	 *            通道索引
	 * @return 底层通过透传返回的客户端返回码 0 成功 != 0失败
	 */
	@Override
	protected int doResquest(int channelIndex) {
		// Wall-clock start time; for example, a start at 1000 ms and a return at 1350 ms logs
		// time=350.
		long time = System.currentTimeMillis();
		Log.d("LanVideo", "NativeAMOpenVideoStream start,channel=" + channelIndex);
		int retVal = session.NativeAMOpenVideoStream(channelIndex);
		Log.d("LanVideo", "NativeAMOpenVideoStream end,channel=" + channelIndex + ":time="+(System.currentTimeMillis()-time));
		
		return retVal;
	}

	/**
	 * @param responseCode
	 *            底层返回码
	 * @return 存储请求成功返回码的实体类
	 */

	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(cmd, responseCode);
	}

	/**
	 * @param responseCode
	 *            底层返回码
	 * @return 存储请求失败返回码的实体类
	 */

	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(cmd, responseCode);
	}

}
