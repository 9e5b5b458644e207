/*
 * Holds the API version string that LoginInfo copies into each new instance.
 */
package com.tallenex.rsync.dto;

public class Version {
	/** API接口版本号. */
	public static final String VERSION = "1.0";
}
