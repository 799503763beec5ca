package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that releases only the PM channel; the success and failure results carry the
 * same command and differ only in the code.
 */
public abstract class ReleasePmChannelResponse extends BaseResponse<BaseResult>{

	public ReleasePmChannelResponse(LanSession session) {

		// The extra constructor argument 102 is passed through to BaseResponse unchanged; its
		// meaning is defined there.
		super(session, 102, BaseResult.PlatCmd.releasePmChannel);

	}

	/**
	 * @param requestCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int requestCode) {

		return new BaseResult(BaseResult.PlatCmd.releasePmChannel, requestCode);

	}

	/**
	 * @param requestCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int requestCode) {

		return new BaseResult(BaseResult.PlatCmd.releasePmChannel, requestCode);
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
