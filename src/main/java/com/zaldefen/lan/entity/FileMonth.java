package com.zaldefen.lan.entity;

/**
 * One day of a month's file list and the number of files on it.
 */
public class FileMonth {

	public String day;

	public int count;
}
