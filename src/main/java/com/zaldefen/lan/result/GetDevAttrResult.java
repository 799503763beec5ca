/*
 * Pairs a device-attribute payload with a command and response code; unlike the sibling results,
 * the caller chooses the command.
 */
package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.DeviceAttr;

/**
 * 获取设备属性
 */
public class GetDevAttrResult extends BaseResult {

	
	protected DeviceAttr attr;
	
	public GetDevAttrResult(PlatCmd platCmd, int responseCode, DeviceAttr attr) {
		super(platCmd, responseCode);
		this.attr = attr;
	}
	
	
	/**
	 * 获取设备属性
	 */
	public DeviceAttr getDeviceAttr() {
		return attr;
	}
}
