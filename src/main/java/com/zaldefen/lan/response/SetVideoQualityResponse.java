/*
 * Switches the video quality by forwarding the stored type to NativeAMSwitchHdBd. Unlike the
 * classes built with the two-argument constructor, it passes AM_CHANNEL to the base class. Both
 * result hooks wrap the return code with the setVideoQuality command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetVideoQualityResponse extends BaseResponse<BaseResult> {

	private int type;

	public SetVideoQualityResponse(LanSession session, int type) {

		super(session, AM_CHANNEL, BaseResult.PlatCmd.setVideoQuality);
		this.type = type;
		
	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.setVideoQuality, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.setVideoQuality, responseCode);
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
		return session.NativeAMSwitchHdBd(channelIndex, type);
	}

}
