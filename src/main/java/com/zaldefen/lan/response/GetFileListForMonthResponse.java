/*
 * Asks the device, over the PM channel, for the entries of the month given by dayTime. A zero
 * return copies each entry's day and count into a new list in data, replacing any earlier list.
 * Otherwise data keeps its previous value, which is null on a first call.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.FileMonth;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetFileListForMonthResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取月列表
 * 
 */
public abstract class GetFileListForMonthResponse extends
		BaseResponse<GetFileListForMonthResult> {

	private List<FileMonth> data;

	private String dayTime;

	public GetFileListForMonthResponse(LanSession session, String dayTime) {
		super(session, PlatCmd.getFileListForMonth);
		this.dayTime = dayTime;
	}

	@Override
	protected GetFileListForMonthResult getSuccessData(int nErrCode) {
		return new GetFileListForMonthResult(nErrCode, data);
	}

	@Override
	protected GetFileListForMonthResult getFailedData(int nErrCode) {
		return new GetFileListForMonthResult(nErrCode, data);
	}

	@Override
	protected int doResquest(int channel) {

		List<FileMonth> days = new ArrayList<FileMonth>();
		int retVal = session.NativeGetVideoListForMonth(channel, dayTime, days);

		if (retVal == 0) {
			data = new ArrayList<FileMonth>();
			for (FileMonth f : days) {
				FileMonth fileMonth = new FileMonth();
				fileMonth.count = f.count;
				fileMonth.day = new String(f.day);
				data.add(fileMonth);
			}
		}
		// Cleared whether or not the call succeeded; data holds its own copies.
		days.clear();
		return retVal;
	}

}
