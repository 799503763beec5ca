/*
 * Starts a video download: the stored DownloadInfo goes to one native call, and both hooks wrap
 * its code with startDownload.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StartDownLoadResponse extends BaseResponse<BaseResult> {

	private DownloadInfo info;

	public StartDownLoadResponse(LanSession session, DownloadInfo loadInfo) {

		super(session, BaseResult.PlatCmd.startDownload);
		// Keeps the caller's object by reference, so changes made to it before the request runs
		// reach the native call.
		this.info = loadInfo;

	}

	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.startDownload, responseCode);

	}

	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.startDownload, responseCode);

	}

	@Override
	protected int doResquest(int channelIndex) {

		return session.NativeStartDownloadVideo(channelIndex, info);
	}

}
