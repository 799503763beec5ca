package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that releases only the PM channel; the success and failure results carry the
 * same command and differ only in the code.
 */
public abstract class ReleasePmChannelResponse extends BaseResponse<BaseResult>{

	public ReleasePmChannelResponse(LanSession session) {

		super(session, NO_CHANNEL, BaseResult.PlatCmd.releasePmChannel);

	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.releasePmChannel, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.releasePmChannel, responseCode);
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

		// The native call's outcome is not read, so this request always reports 0.
		session.releasePmChannel();

		return 0;
	}
}
