/*
 * Releases the session's AM channel; because it uses NO_CHANNEL, run opens no channel first.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;

/**
 * 释放amChannel
 *
 */
public abstract class ReleaseAmChannelResponse extends BaseResponse<BaseResult> {
	public ReleaseAmChannelResponse(LanSession session) {
		super(session, NO_CHANNEL, PlatCmd.releaseAmChannel);
	}

	@Override
	protected BaseResult getSuccessData(int nErrCode) {
		return new BaseResult(PlatCmd.releaseAmChannel, nErrCode);
	}

	@Override
	protected BaseResult getFailedData(int nErrCode) {
		return new BaseResult(PlatCmd.releaseAmChannel, nErrCode);
	}

	@Override
	protected int doResquest(int channel) {
		// Does nothing if the AM channel is already closed, and a later checkAmChannel opens a new
		// one.
		session.releaseAmChannel();
		// Always reports 0, whatever the release did.
		return 0;
	}
}
