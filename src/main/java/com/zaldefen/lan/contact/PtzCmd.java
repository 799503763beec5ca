package com.zaldefen.lan.contact;

public enum PtzCmd {

	/** Mirror left to right; flip upside down. */
	PTZ_MIRROR(1), PTZ_FLIP(2);

	private int value = 0;

	private PtzCmd(int val) {
		// The code is set per constant, independent of declaration order.
		this.value = val;
	}

	/**
	 * The command code sent to the device.
	 */
	public int value() {
		return this.value;
	}
}
