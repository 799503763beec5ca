/*
 * Holds one Wi-Fi network's name, password and signal level, read and written only through its
 * getters and setters; no value is checked or converted on the way.
 */
package com.zaldefen.lan.entity;

/**
 * A Wi-Fi network: name, password and signal level.
 */
public class WifiInfo {

	private String wifiSsid;

	private String password;

	private int signalLevel;

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}
}
