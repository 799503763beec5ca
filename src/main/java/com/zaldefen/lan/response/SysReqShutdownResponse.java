package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

/**
 * Request wrapper that asks the device on a channel to shut down.
 */
public abstract class SysReqShutdownResponse extends BaseResponse<BaseResult>{

	public SysReqShutdownResponse(LanSession session) {

		super(session, 100, BaseResult.PlatCmd.sysReqShutdown);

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

		// The native return code is returned unchanged.
		int retVal = session.NativeSysReqShutdown(channelIndex);

		return retVal;

	}

}
