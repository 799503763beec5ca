/*
 * Sets the device's motion switch status and level: both values are fixed at construction and go
 * to one native call on the channel the base class passes. The return code is wrapped in a result
 * for either outcome.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetMotionSwitchResponse extends BaseResponse<BaseResult> {

	protected int switchStatus;
	protected int level;

	public SetMotionSwitchResponse(LanSession session, int switchStatus, int level) {

		super(session, BaseResult.PlatCmd.setMotionSwitch);
		this.switchStatus = switchStatus;
		this.level = level;
		
	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		// Uses the literal command instead of cmd; it is the same value given to super, so these
		// results match those of the sibling classes.
		return new BaseResult(BaseResult.PlatCmd.setMotionSwitch, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.setMotionSwitch, responseCode);
	}

	/**
	 * 请求主方法，直接调用底层即可
	 * 
	 * @param channelIndex
	 *            通道索引
	 * @return 0 成功， < 0 是错误返回码 详见{@link LanSession}
	 */
	@Override
	protected int doResquest(int channelIndex) {

		return session.NativeSetMotionSwitch(channelIndex, switchStatus, level);
	}

}
