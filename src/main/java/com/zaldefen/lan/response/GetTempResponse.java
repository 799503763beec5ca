/*
 * Reads the current temperature record over the PM channel and, on a zero return, copies curHum,
 * curTemp, curtime and tempType into temp.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.Temp;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetTempResult;

public abstract class GetTempResponse extends BaseResponse<GetTempResult> {

	/**
	 * Null until a call returns 0, then keeps the last successful reading; both result builders
	 * pass it, so a failed first call reports null.
	 */
	private Temp temp;

	public GetTempResponse(LanSession session) {
		super(session, PlatCmd.getTemp);
	}

	@Override
	protected GetTempResult getSuccessData(int nErrCode) {
		return new GetTempResult(nErrCode, temp);
	}

	@Override
	protected GetTempResult getFailedData(int nErrCode) {
		return new GetTempResult(nErrCode, temp);
	}

	@Override
	protected int doResquest(int channel) {

		// 获取当前温度
		Temp t = new Temp();
		int retVal = session.NativeGetTemp(channel, t);
		if (retVal == 0) {
			temp = new Temp();
			temp.curHum = new String(t.curHum);
			temp.curTemp =  new String(t.curTemp);
			temp.curtime = t.curtime;
			temp.tempType = t.tempType;

		}
		return retVal;
	}

}
