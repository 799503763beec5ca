package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that sends an LED request of the given type to a channel.
 */
public abstract class SysReqLedResponse extends BaseResponse<BaseResult>{

	private int type;

	public SysReqLedResponse(LanSession session, int type) {

		super(session, PM_CHANNEL, BaseResult.PlatCmd.sysReqLed);
		this.type = type;
		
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
	 * 请求主方法，直接调用底层即可
	 * 
	 * @param channelIndex
	 *            通道索引
	 * @return 0 成功， < 0 是错误返回码 详见{@link LanSession}
	 */
	@Override
	protected int doResquest(int channelIndex) {

		// 0 means success; a negative value is an error code from LanSession.
		return session.NativeSysReqLed(channelIndex, type);

	}

}
