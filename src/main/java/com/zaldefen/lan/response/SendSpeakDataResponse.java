/*
 * Sends one chunk of speak audio through the session's native call, and both result hooks wrap the
 * returned code with the sendSpeakData command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SendSpeakDataResponse extends BaseResponse<BaseResult> {
	protected int len;
	protected byte[] data;

	public SendSpeakDataResponse(LanSession session, byte[] data, int len) {

		super(session, BaseResult.PlatCmd.sendSpeakData);
		this.len = len;
		// Keeps its own copy of the first len bytes, so the caller may reuse its buffer; a len
		// above data.length throws here.
		this.data = new byte[len];
		System.arraycopy(data, 0, this.data, 0, len);
		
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

		return session.NativeSendSpeakData(channelIndex, data, len);
	}

}
