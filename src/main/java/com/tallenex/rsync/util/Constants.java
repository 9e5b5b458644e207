/*
 * Groups integer status flags (0, 1, 2) and charset names as public static final constants.
 */
package com.tallenex.rsync.util;

/**
 * 常数变量类. 
 */
public class Constants {
	//---- Public Variables ---------------------------------------------------
	
	/** 正常. */
	public static final int IS_NORMAL = 0;
	
	/** 更新. */
	public static final int IS_MODIFY = 1;
	
	/**
	 * The third status flag, distinct from the normal and modify values.
	 */
	public static final int IS_SPECIAL = 2;
	
	/** ISO-8859-1. */
	public static final String CHARSET_ISO = "ISO-8859-1";
	
	/** GBK. */
	public static final String CHARSET_GBK = "GBK";
	
	public static final String CHARSET_UTF8 = "UTF-8";
}
