/*
 * Sends a ring control value over the PM channel and reports the native return code as a plain
 * ctrlCurAlarmRing result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;

/**
 * 报警铃声
 * 
 */
public abstract class CtrlCurAlarmRingResponse extends BaseResponse<BaseResult> {

    /** 铃声类型 枚举值 */
    protected int type;

    public CtrlCurAlarmRingResponse(LanSession session, int type) {
        super(session, PlatCmd.ctrlCurAlarmRing);
        this.type = type;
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
        // type is passed unchanged with no range check; the native code returns the status, and
        // run compares it with SUCCESS.
        return session.NativeCtrlCurAlarmRing(channel, type);
    }

}
