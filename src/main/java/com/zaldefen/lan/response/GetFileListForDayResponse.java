/*
 * Lists recorded files for one day and file type over the PM channel. Native code fills a
 * temporary list, and on a zero return each entry's name and size are copied into a new list
 * stored in data. Both result builders pass data, so it stays null after a failed first call.
 */
package com.zaldefen.lan.response;

import com.zaldefen.lan.entity.FileDay;
import com.zaldefen.lan.jni.LanSession;
import com.zaldefen.lan.result.BaseResult.PlatCmd;
import com.zaldefen.lan.result.GetFileListForDayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取日列表
 * 
 */
public abstract class GetFileListForDayResponse extends
		BaseResponse<GetFileListForDayResult> {

	private List<FileDay> data;

	private String dayTime;

	private int fileType;

	public GetFileListForDayResponse(LanSession session, String dayTime,
			int fileType) {
		super(session, PlatCmd.getFileListForDay);
		this.dayTime = dayTime;
		this.fileType = fileType;
	}

	@Override
	protected GetFileListForDayResult getSuccessData(int nErrCode) {

		return new GetFileListForDayResult(nErrCode, data);
	}

	@Override
	protected GetFileListForDayResult getFailedData(int nErrCode) {

		return new GetFileListForDayResult(nErrCode, data);
	}

	@Override
	protected int doResquest(int channel) {
		List<FileDay> files = new ArrayList<FileDay>();
		int retVal = session.NativeGetVideoListForDay(channel, dayTime,
				fileType, files);
		if (retVal == 0) {
			data = new ArrayList<FileDay>();
			for (FileDay f : files) {
				FileDay fileDay = new FileDay();
				fileDay.file = new String(f.file);
				fileDay.size = f.size;
				data.add(fileDay);
			}
		}
		// Cleared in every case; data holds its own FileDay objects, so it is unaffected.
		files.clear();
		return retVal;
	}

}
