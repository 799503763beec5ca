/*
 * Wraps the text returned by a transmit command alongside its response code; the command is fixed
 * by the constructor.
 */
package com.zaldefen.lan.result;

/**
 * 传输命令的返回结果
 */
public class TransmitResult  extends BaseResult {
	
	/**
	 * Stored as passed, so a null argument comes back as null.
	 */
	private String transmitInfo;

	public TransmitResult(int responseCode, String transmit) {
		super(PlatCmd.transmit, responseCode);
		transmitInfo = transmit;
	}

	public String getTransmitInfo() {
		return transmitInfo;
	}

	@Override
	public String toString() {
		return "TransmitResult [transmitInfo=" + transmitInfo + ", platCmd="
				+ platCmd + ", responseCode=" + responseCode + "]";
	}
	
	
}
