/*
 * Device model identifiers as string constants; ALL is null rather than a model string.
 */
package com.zaldefen.lan.contact;

public class DevType {
	
	public static final String G5886f = "5886f";
	
	public static final String GD8713A = "GD8713A";
	
	//各类型设备
	public static final String GD845H = "GD845H";
	public static final String GT4068A = "GT4068A";
	
	public static final String ALL =  null;
	
	
}
