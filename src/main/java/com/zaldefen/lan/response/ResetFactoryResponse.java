package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper for a factory reset on one channel, built with the constructor that takes no
 * extra numeric argument.
 */
public abstract class ResetFactoryResponse extends BaseResponse<BaseResult>{

	
	public ResetFactoryResponse(LanSession session) {

		super(session, BaseResult.PlatCmd.resetFactory);

	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.resetFactory, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.resetFactory, responseCode);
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

	 	// The native return code is passed straight back, so 0 means success and a negative value
	 	// is an error code from LanSession.
	 	return session.NativeResetFactory(channelIndex);
	}
}
