package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that sends an LED request of the given type to a channel.
 */
public abstract class SysReqLedResponse extends BaseResponse<BaseResult>{

	private int type;

	public SysReqLedResponse(LanSession session, int type) {

		// The extra argument 101 is passed through to BaseResponse unchanged, the same value used
		// by SysReqRecordResponse.
		super(session, 101, BaseResult.PlatCmd.sysReqLed);
		this.type = type;
		
	}

	/**
	 * @param requestCode
	 *            底层返回码
	 * @return 存储请求成功返回码的实体类
	 */
	@Override
	protected BaseResult getSuccessData(int requestCode) {

		return new BaseResult(cmd, requestCode);

	}

	/**
	 * @param requestCode
	 *            底层返回码
	 * @return 存储请求失败返回码的实体类
	 */
	@Override
	protected BaseResult getFailedData(int requestCode) {

		return new BaseResult(cmd, requestCode);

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
		int retVal = session.NativeSysReqLed(channelIndex, type);

		return retVal;

	}

}
