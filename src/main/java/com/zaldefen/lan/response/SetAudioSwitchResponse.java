/*
 * Sets the device's audio switch: status and level are fixed at construction and passed unchanged
 * to the native call on the channel the base class supplies. Both result hooks wrap the returned
 * code with the setAudioSwitch command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetAudioSwitchResponse extends BaseResponse<BaseResult>{

	protected int status;
	protected int level;

	public SetAudioSwitchResponse(LanSession session, int status, int level) {

		super(session, BaseResult.PlatCmd.setAudioSwitch);
		this.status = status;
		this.level = level;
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

		// Returns the native code unchanged, whatever its value.
		return session.NativeSetAudioSwitch(channelIndex, status, level);
	}

}
