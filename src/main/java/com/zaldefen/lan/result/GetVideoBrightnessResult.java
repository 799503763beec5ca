/*
 * Holds the brightness level returned for a getVideoBrightness command as a plain int; toString
 * prints only that level.
 */
package com.zaldefen.lan.result;

/**
 * 
 * 获取视频亮度的结果
 */
public class GetVideoBrightnessResult extends BaseResult {

	private int level;
	
	public GetVideoBrightnessResult(int responseCode, int level) {
		super(PlatCmd.getVideoBrightness, responseCode);
		this.level = level;
	}

	public int getBrightnessLevel() {
		return level;
	}

	@Override
	public String toString() {
		return "GetVideoBrightnessResult [level=" + level + "]";
	}
	
	
}
