package com.zaldefen.lan.callback;

import com.zaldefen.lan.LanDevice;
import com.zaldefen.lan.result.BaseResult;

/**
 * Receives command results and device events of a connection, both on the main thread.
 */
public interface OnEventCallback {

	/**
	 * The result of a command sent through the connection; getPlatCmd tells which one.
	 */
	void onEventResult(LanDevice lanDevice, BaseResult result);

	/**
	 * An event raised by the device itself.
	 */
	void onEvent(LanDevice lanDevice, int eventType, int eventSubType, String data);
}
