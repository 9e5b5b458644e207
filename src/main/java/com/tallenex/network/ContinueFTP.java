/*
 * Holds no state or behavior; it has only a no-argument constructor.
 */
package com.tallenex.network;

/**
 * 断点续传 FTP，SyncAgent 只创建它
 */
public class ContinueFTP {

	public ContinueFTP() {
	}
}
