/*
 * Result code and message; only the code has a getter.
 */
package com.tallenex.rsync.dto;

public class APIResult {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}
}
