/*
 * Fetches nearby Wi-Fi networks over the PM channel into a temporary list. It copies each entry's
 * SSID, password and signal level into a new list stored in wifiInfos and returns the native code.
 * Both result builders pass wifiInfos, which stays null until a call returns 0.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetDeviceWifiInfoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取附近可用wifi
 * 
 */ 
public abstract class GetDeviceWifiInfoResponse extends
		BaseResponse<GetDeviceWifiInfoResult> {

	private List<WifiInfo> wifiInfos;

	public GetDeviceWifiInfoResponse(LanSession session) {
		super(session, PlatCmd.getDeviceWifiInfo);
	}

	@Override
	protected GetDeviceWifiInfoResult getSuccessData(int nErrCode) {
		return new GetDeviceWifiInfoResult(nErrCode, wifiInfos);
	}

	@Override
	protected GetDeviceWifiInfoResult getFailedData(int nErrCode) {
		return new GetDeviceWifiInfoResult(nErrCode, wifiInfos);
	}

	@Override
	protected int doResquest(int channel) {

		List<WifiInfo> infos = new ArrayList<WifiInfo>();
		int retVal = session.NativeGetWifiList(channel, infos);

		if (retVal == 0) {
			// A fresh list on each success replaces any earlier one instead of appending to it.
			wifiInfos = new ArrayList<WifiInfo>();
			for (WifiInfo info : infos) {
				WifiInfo wifi = new WifiInfo();
				wifi.setPassword(new String(info.getPassword()));
				wifi.setSignalLevel(info.getSignalLevel());
				wifi.setWifiSsid(new String(info.getWifiSsid()));
				wifiInfos.add(wifi);
			}
		}
		// Emptied on success and failure alike; wifiInfos holds separate objects, so this does not
		// affect it.
		infos.clear();
		return retVal;
	}
}
