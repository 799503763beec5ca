package com.zaldefen.lan.contact;

/**
 * Kind of a stream frame.
 */
public enum AvType {

	/**
	 * Every frame carries one of these two kinds.
	 */
	VIDEO, AUDIO
}
