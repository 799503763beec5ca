/*
 * Holds the temperature reading returned for a getTemp command; the constructor fixes the command,
 * so only the code and reading vary.
 */
package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.Temp;

/**
 * 获取温度的结果
 */
public class GetTempResult extends BaseResult {

	private Temp temp;
	
	public GetTempResult(int responseCode,Temp temp) {
		super(PlatCmd.getTemp, responseCode);
		this.temp = temp;
	}

	public Temp getTemp() {
		return temp;
	}

	@Override
	public String toString() {
		return "GetTempResult [temp=" + temp + ", platCmd=" + platCmd
				+ ", responseCode=" + responseCode + "]";
	}
	
  
}
