/*
 * Sets the device's video brightness: the type chosen at construction goes to the native call on
 * the channel the base class supplies. The returned code becomes a setVideoBrightness result
 * whether the request succeeds or fails.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetVideoBrightnessResponse extends BaseResponse<BaseResult> {
	protected int type;

	public SetVideoBrightnessResponse(LanSession session, int type) {

		super(session, BaseResult.PlatCmd.setVideoBrightness);
		this.type = type;
		
	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.setVideoBrightness, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.setVideoBrightness, responseCode);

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

		// Returns the native code unchanged; type is passed exactly as given.
		return session.NativeSetVideoBrightness(channelIndex, type);

	}

}
