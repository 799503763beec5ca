/*
 * Opens or reuses the session's AM channel and reports the outcome as a plain connect result, with
 * no other device call.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;

/**
 * 创建连接
 * 
 */
public abstract class ConnectResponse extends BaseResponse<BaseResult> {

    public ConnectResponse(LanSession session) {
        super(session, AM_CHANNEL, PlatCmd.connect);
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
        // run calls this only after getting a nonnegative channel, so when called from there it
        // always returns 0.
        return channel >= 0 ? 0 : -1;
    }

}
