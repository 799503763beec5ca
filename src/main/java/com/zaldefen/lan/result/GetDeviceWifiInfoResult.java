/*
 * Wraps the Wi-Fi entries reported for a getDeviceWifiInfo command, fixing the command so callers
 * supply only the response code and list.
 */
package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.WifiInfo;

import java.util.List;

public class GetDeviceWifiInfoResult extends BaseResult {
	
	private List<WifiInfo> wifiInfoList;

	public GetDeviceWifiInfoResult(int responseCode, List<WifiInfo> wifiInfos) {
		super(PlatCmd.getDeviceWifiInfo, responseCode);
		this.wifiInfoList = wifiInfos;
	}
	
	
	/**
	 * Returns the same list reference that was given to the constructor.
	 */
	public List<WifiInfo> getWifiInfoList() {
		return wifiInfoList;
	}


	@Override
	public String toString() {
		return "GetDeviceWifiInfoResult [wifiInfoList=" + wifiInfoList
				+ ", platCmd=" + platCmd + ", responseCode=" + responseCode
				+ "]";
	}
	
	
}
