package com.zaldefen.lan.entity;

import com.zaldefen.lan.contact.AvType;

/**
 * One audio or video frame of the device's stream, filled by LanSession.StreamCallback.
 */
public class AvFrame {

	/** true for a key frame */
	public boolean nIFrame;

	/**
	 * Selects how the other fields are read, for example whether dwFrameRate is frames per second
	 * or a sample rate.
	 */
	public AvType nAVType;

	/** the frame's own copy of the bytes; dataLen of them are the payload */
	public byte[] data;

	public int dataLen;

	public int dwSize;

	/** frames per second for video, sample rate for audio */
	public int dwFrameRate;

	/** the device's timestamp */
	public int dwTimeStamp;

	public int gsVideoCap;

	public int gsReserved;

	/** local receive time in milliseconds */
	public long lanTimeStamp;
}
