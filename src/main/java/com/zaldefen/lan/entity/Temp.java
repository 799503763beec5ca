package com.zaldefen.lan.entity;

/**
 * A temperature and humidity reading, filled by native code through LanSession.NativeGetTemp.
 */
public class Temp {

	/**
	 * Both readings are kept as text, as native code gives them, and are not parsed into numbers.
	 */
	public String curHum;

	public String curTemp;

	public int curtime;

	public int tempType;
}
