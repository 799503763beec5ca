package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that opens the audio stream of a channel.
 */
public abstract class StartAudioResponse extends BaseResponse<BaseResult> {

	public StartAudioResponse(LanSession session) {

		super(session, AM_CHANNEL, BaseResult.PlatCmd.startAudio);

	}

	/**
	 * 请求主方法，直接调用底层即可
	 * 
	 * @param channelIndex
	 *            通道索引
	 * @return 底层通过透传返回的客户端返回码 0 成功 != 0失败
	 */
	@Override
	protected int doResquest(int channelIndex) {

		// The code is the client return code passed back through native code: 0 means success, any
		// other value means failure.
		return session.NativeAMOpenAudioStream(channelIndex);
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

}
