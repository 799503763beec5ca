/*
 * Carries per-month file listings for a getFileListForMonth command, with the command fixed by the
 * constructor and the list stored by reference.
 */
package com.zaldefen.lan.result;

import com.zaldefen.lan.entity.FileMonth;

import java.util.List;

/**
 * 按月查询文件列表
 */
public class GetFileListForMonthResult extends BaseResult {

	private List<FileMonth> listForMonth;
	
	public GetFileListForMonthResult(int responseCode,  List<FileMonth> listForMonth) {
		super(PlatCmd.getFileListForMonth, responseCode);
		this.listForMonth = listForMonth;
	}


	public List<FileMonth> getListForMonth() {
		return listForMonth;
	}


	@Override
	public String toString() {
		// The output leaves out the command and response code.
		return "GetFileListForMonthResult [listForMonth=" + listForMonth + "]";
	}
	
	
}
