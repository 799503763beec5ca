/*
 * Sets the device's electricity switch: the onOff value stored at construction goes straight to
 * the native call on the channel the base class supplies. Both result hooks wrap the returned code
 * with the setElectricitySwitch command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetElectricitySwitchResponse extends BaseResponse<BaseResult> {


	protected int onOff;

	public SetElectricitySwitchResponse(LanSession session, int onOff) {

		super(session, BaseResult.PlatCmd.setElectricitySwitch);
		this.onOff = onOff;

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

		// onOff is forwarded as the int it was given, with no mapping.
		return session.NativeSetElectricitySwitch(channelIndex, onOff);
	}

}
