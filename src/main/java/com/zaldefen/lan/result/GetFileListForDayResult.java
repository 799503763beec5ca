/*
 * Carries per-day file listings for a getFileListForDay command; the command is fixed, and the
 * list is kept as passed in.
 */
package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.FileDay;

import java.util.List;

/**
 * 按天位单位
 */
public class GetFileListForDayResult extends BaseResult {
	
	private List<FileDay> listForDays;

	public GetFileListForDayResult(int responseCode , List<FileDay> listForDay) {
		super(PlatCmd.getFileListForDay, responseCode);
		listForDays = listForDay;
	}

	public List<FileDay> getListForDay() {
		return listForDays;
	}

	@Override
	public String toString() {
		// Prints only the list, not the command or response code.
		return "GetFileListForDayResult [listForDays=" + listForDays + "]";
	}
	
	
	
	
}
