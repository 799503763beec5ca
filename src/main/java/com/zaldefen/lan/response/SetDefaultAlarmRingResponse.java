/*
 * Sets the device's default alarm ring: the ring number given at construction goes to the native
 * call on the channel the base class supplies. Both result hooks wrap the returned code with the
 * setDefaultAlarmRing command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetDefaultAlarmRingResponse extends BaseResponse<BaseResult> {

	// 报警铃声
	protected int ringNum;

	public SetDefaultAlarmRingResponse(LanSession session, int ringNum) {

		super(session, BaseResult.PlatCmd.setDefaultAlarmRing);
		this.ringNum = ringNum;
		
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

		// Returns the native code unchanged; ringNum is passed exactly as given.
		return session.NativeSetDefaultAlarmRing(channelIndex, ringNum);
	}

}
