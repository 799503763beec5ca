/*
 * Sends one PTZ value over the PM channel, which is requested explicitly rather than by default,
 * and reports the native return code as a plain result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;

/**
 * PTZ 控制
 *
 */
public abstract class PtzCtrlResponse extends BaseResponse<BaseResult> {

	private int ptz;

	public PtzCtrlResponse(LanSession session, int ptz) {
		super(session, PM_CHANNEL, PlatCmd.ptz);
		this.ptz = ptz;
	}

	@Override
	protected BaseResult getSuccessData(int nErrCode) {
		return new BaseResult(cmd, nErrCode);
	}

	@Override
	protected BaseResult getFailedData(int nErrCode) {
		return new BaseResult(cmd, nErrCode);
	}

	@Override
	protected int doResquest(int channel) {
		// ptz is passed unchanged, with no range check here.
		return session.NativeSetPTZ(channel, ptz);
	}
}
