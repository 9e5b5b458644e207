/*
 * Lists the two outcomes an API call can report: failure or success.
 */
package com.tallenex.rsync.dto;

public enum APIResultCode {
	FAILURE, SUCCESS
}
