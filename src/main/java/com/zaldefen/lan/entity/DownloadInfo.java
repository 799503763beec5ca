package com.zaldefen.lan.entity;

/**
 * A file on the device and the local path to save it to; native code reads both.
 */
public class DownloadInfo {

	/**
	 * There are no getters because native code reads these fields itself, so their names must stay
	 * as they are.
	 */
	private String filename;

	private String savepath;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
}
