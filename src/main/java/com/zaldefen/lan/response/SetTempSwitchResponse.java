/*
 * Sets the device's temperature switch: status, type and the max and min bounds are stored at
 * construction. They are forwarded in that order to one native call on the channel the base class
 * supplies, and both result hooks wrap the returned code with the setTempSwitch command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetTempSwitchResponse extends BaseResponse<BaseResult>{

	protected int status;
	protected int type;
	/**
	 * Bounds are kept as strings and passed on unparsed; no number check happens here.
	 */
	protected String maxVal;
	protected String minVal;

	public SetTempSwitchResponse(LanSession session, int status, int type, String maxVal, String minVal) {

		super(session, BaseResult.PlatCmd.setTempSwitch);
		this.status = status;
		this.type = type;
		this.maxVal = maxVal;
		this.minVal = minVal;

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

		return session.NativeSetTempSwitch(channelIndex, status, type, maxVal, minVal);

	}

}
