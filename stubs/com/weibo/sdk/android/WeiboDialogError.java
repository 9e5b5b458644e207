// Stand-in for com.weibo.sdk.android.WeiboDialogError of the Sina Weibo Android SDK.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
