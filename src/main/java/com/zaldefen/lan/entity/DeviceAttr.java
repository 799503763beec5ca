package com.zaldefen.lan.entity;

/**
 * Device attributes, filled by native code through LanSession.NativeGetDevAttr.
 */
public class DeviceAttr {

	/**
	 * Every field keeps its Java default, null or 0, until native code fills it.
	 */
	public String devName;

	public String devId;

	public String wifiMac;

	public String lineMac;

	public String devType;

	/** firmware version */
	public String fw;

	/** hardware version */
	public String hw;

	public int allSafety;

	public int loopVideo;

	public int wdr;

	public String recordDuration;

	public int motion;

	public int noise;

	public int night;

	public int alarmtone;

	public int MotionSensitivity;

	public int AudioSensitivity;

	public int TemperatureAlarm;

	public int Upperlimit;

	public int Lowerlimit;

	public int tempType;

	public int lowbatery;

	public int PlayCradlesong;

	/** name and password of the device's own access point */
	public String apSsid;

	public String apPsw;
}
