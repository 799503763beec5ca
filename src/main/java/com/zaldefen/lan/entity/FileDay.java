package com.zaldefen.lan.entity;

/**
 * One file of a day's file list.
 */
public class FileDay {

	public String file;

	public int size;
}
