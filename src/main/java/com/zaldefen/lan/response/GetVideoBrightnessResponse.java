/*
 * Reads the video brightness over the PM channel; the native call returns the value itself, and a
 * negative number signals an error.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.BaseResult.ResultCode;
import com.zaldefen.lan.result.GetVideoBrightnessResult;

/**
 * 获取视频亮度
 * 
 */
public abstract class GetVideoBrightnessResponse extends
		BaseResponse<GetVideoBrightnessResult> {

	/** 亮度类型 */
	private int type;

	public GetVideoBrightnessResponse(LanSession session) {
		super(session, PlatCmd.getVideoBrightness);
	}

	@Override
	protected GetVideoBrightnessResult getSuccessData(int nErrCode) {
		return new GetVideoBrightnessResult(nErrCode, type);
	}

	@Override
	protected GetVideoBrightnessResult getFailedData(int nErrCode) {
		return new GetVideoBrightnessResult(nErrCode, -1);
	}

	@Override
	protected int doResquest(int channel) {
		// Example: 3 is stored and mapped to SUCCESS; -2 is stored and returned, and getFailedData
		// then reports -1 instead.
		this.type = session.NativeGetVideoBrightness(channel);
		return type >= 0 ? ResultCode.SUCCESS : type;
	}

}
