/*
 * On and off states coded 1 and 0; type(int) maps a code back, or null otherwise.
 */
package com.zaldefen.lan.contact;

public enum SwitchStatus {

	ON(1), OFF(0);

	private int value = 0;

	private SwitchStatus(int val) {
		this.value = val;
	}

	public int value() {
		return this.value;
	}

	public SwitchStatus type(int val) {

		return ON.value == val ? ON :  OFF.value == val ? OFF : null;
	}
	
}
