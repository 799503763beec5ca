package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that tears down the whole session, not a single channel.
 */
public abstract class ReleaseResponse extends BaseResponse<BaseResult>{

	public ReleaseResponse(LanSession session) {

		super(session, NO_CHANNEL, BaseResult.PlatCmd.release);

	}

	/**
	 * @param responseCode
	 *            成功返回值
	 * @return 成功的实体
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.release, responseCode);

	}

	/**
	 * @param responseCode
	 *            失败返回值
	 * @return 失败的实体
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.release, responseCode);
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

		// Order matters: both channels are released before the session that owns them, so no
		// channel is left on a released session.
		session.releasePmChannel();
		session.releaseAmChannel();
		session.releaseSession();
		
		// The three native calls return nothing checked here, so this request always reports 0
		// even if a release fails.
		return 0;
	}
}
