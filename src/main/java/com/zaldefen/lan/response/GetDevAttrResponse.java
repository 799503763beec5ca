/*
 * Reads the device attributes over the PM channel into a scratch object, then copies them into the
 * attr field that both result builders pass on. attr is assigned only after a zero native return,
 * so a failed call keeps the previous value, which is null on a first call.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DeviceAttr;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetDevAttrResult;

/**
 * 获取设备参数
 *
 */
public abstract class GetDevAttrResponse extends
		BaseResponse<GetDevAttrResult> {

	protected DeviceAttr attr;

	public GetDevAttrResponse(LanSession session) {
		super(session, PlatCmd.getDevAttr);
	}

	@Override
	protected GetDevAttrResult getSuccessData(int nErrCode) {
		return new GetDevAttrResult(cmd, nErrCode, attr);
	}

	@Override
	protected GetDevAttrResult getFailedData(int nErrCode) {
		return new GetDevAttrResult(cmd, nErrCode, attr);
	}

	@Override
	protected int doResquest(int channel) {
		// Scratch object for native code to fill; it is dropped after the copy.
		DeviceAttr devAttr = new DeviceAttr();
		int retVal = session.NativeGetDevAttr(channel, devAttr);

		if (retVal == 0) {
			attr = new DeviceAttr();
			// Text fields are rebuilt with new String so attr shares none of those objects with
			// the scratch instance; the remaining fields are assigned directly.
			attr.devName= new String(devAttr.devName);
			attr.devId= new String(devAttr.devId);
			attr.wifiMac= new String(devAttr.wifiMac);
			attr.lineMac= new String(devAttr.lineMac);
			attr.devType= new String(devAttr.devType);
			attr.fw= new String(devAttr.fw);
			attr.hw= new String(devAttr.hw);
			attr.allSafety= devAttr.allSafety;
			attr.loopVideo= devAttr.loopVideo;
			attr.wdr= devAttr.wdr;
			attr.recordDuration= new String(devAttr.recordDuration);
			attr.motion= devAttr.motion;
			attr.noise= devAttr.noise;
			attr.night= devAttr.night;
			attr.alarmtone= devAttr.alarmtone;
			attr.MotionSensitivity= devAttr.MotionSensitivity;
			attr.AudioSensitivity= devAttr.AudioSensitivity;
			attr.TemperatureAlarm= devAttr.TemperatureAlarm;
			attr.Upperlimit= devAttr.Upperlimit;
			attr.Lowerlimit= devAttr.Lowerlimit;
			attr.tempType= devAttr.tempType;
			attr.lowbatery= devAttr.lowbatery;
			attr.PlayCradlesong= devAttr.PlayCradlesong;
			attr.apSsid= new String(devAttr.apSsid);
			attr.apPsw= new String(devAttr.apPsw);
		}
		return retVal;
	}

}
