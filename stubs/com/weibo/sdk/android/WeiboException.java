// Stand-in for com.weibo.sdk.android.WeiboException of the Sina Weibo Android SDK.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
