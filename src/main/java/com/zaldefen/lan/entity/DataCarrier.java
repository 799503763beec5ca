package com.zaldefen.lan.entity;

/**
 * Carries the reply text that native code writes for a passthrough command.
 */
public class DataCarrier {

	/**
	 * Stays null until native code writes a reply into it.
	 */
	public String strData;
}
