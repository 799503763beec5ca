/*
 * Pushes Wi-Fi or access-point settings to the device. The constructor picks the reported command
 * from type. doResquest packs ssid, password and signal level into a new WifiInfo and passes it,
 * with the same type, to one native call. Both result hooks wrap the return code with that
 * command.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.WifiInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class SetDeviceWifiInfoResponse extends BaseResponse<BaseResult> {

	public static final int TYPE_AP_SETTING = 10;
	public static final int TYPE_WIFI_SETTING = 11;
	private String ssid;
	private String psw;
	private int level;
	private int type;

	public SetDeviceWifiInfoResponse(LanSession session, String ssid, String psw, int level, int type) {

		// Only type 11 maps to setDeviceWifi; any other value, 10 or not, is reported as
		// setDeviceAp.
		super(session, type == TYPE_WIFI_SETTING ? BaseResult.PlatCmd.setDeviceWifi
				: BaseResult.PlatCmd.setDeviceAp);
		this.ssid = ssid;
		this.psw = psw;
		this.level = level;
		this.type = type;
	}

	/**
	 * 请求主体方法，直接调用底层即可
	 * 
	 * @param channelIndex
	 *            通道索引
	 * @return 0 成功 other 错误返回码 详见{@link LanSession}
	 */
	@Override
	protected int doResquest(int channelIndex) {

		WifiInfo wifiInfo = new WifiInfo();
		wifiInfo.setWifiSsid(ssid);
		wifiInfo.setPassword(psw);
		wifiInfo.setSignalLevel(level);

		return session.NativeSetWifiInfo(channelIndex, wifiInfo, type);
	}

	/**
	 * 成功时数据
	 */
	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(cmd, responseCode);
	}

	/**
	 * 失败时数据
	 */
	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(cmd, responseCode);
	}

}
