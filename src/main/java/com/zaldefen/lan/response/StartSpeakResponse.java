/*
 * Starts speaking to the device with one native call on the channel the base class supplies. It
 * stores no parameters, and both result hooks wrap the returned code with the startSpeak command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartSpeakResponse extends BaseResponse<BaseResult>{

	public StartSpeakResponse(LanSession session) {

		super(session, BaseResult.PlatCmd.startSpeak);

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

	/**
	 * 具体请求，直接调用底层
	 */
	@Override
	protected int doResquest(int channelIndex) {

		// Returns the native code unchanged.
		return session.NativeStartSpeak(channelIndex);
	}

}
