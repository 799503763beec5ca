/*
 * Stops a video download: the stored DownloadInfo goes to one native call, and both hooks wrap the
 * returned code with stopDownload.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.DownloadInfo;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult;

public abstract class StopDownloadResponse extends BaseResponse<BaseResult> {

	private DownloadInfo info;

	public StopDownloadResponse(LanSession session, DownloadInfo loadInfo) {

		super(session, BaseResult.PlatCmd.stopDownload);
		// Keeps the caller's object by reference, so changes made to it before the request runs
		// reach the native call.
		this.info = loadInfo;

	}

	@Override
	protected BaseResult getSuccessData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.stopDownload, responseCode);

	}

	@Override
	protected BaseResult getFailedData(int responseCode) {

		return new BaseResult(BaseResult.PlatCmd.stopDownload, responseCode);

	}

	@Override
	protected int doResquest(int channelIndex) {

		return session.NativeStopDownloadVideo(channelIndex, info);
	}

}
