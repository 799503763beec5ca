/*
 * Asks the device, over the PM channel, to delete one file by name and reports the native return
 * code as a plain deleteFile result.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;
import com.zaldefen.lan.result.BaseResult.PlatCmd;

/**
 * 删除回放文件
 *
 */
public abstract class DeleteFileResponse  extends BaseResponse<BaseResult> {
	protected String fileName;

	
	public DeleteFileResponse(LanSession session,String fileName) {
		super(session, PlatCmd.deleteFile);
		this.fileName = fileName;
	}

	@Override
	protected BaseResult getSuccessData(int nErrCode) {
		return new BaseResult(PlatCmd.deleteFile, nErrCode);
	}

	@Override
	protected BaseResult getFailedData(int nErrCode) {
		return new BaseResult(PlatCmd.deleteFile, nErrCode);
	}

	/**
	 * 执行删除文件
	 */
	@Override
	protected int doResquest(int channel) {
		// fileName is passed exactly as given to the constructor; no check happens here.
		return session.NativeDeleteFile(channel, fileName);
	}
}
