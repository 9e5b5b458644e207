// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The SDK interface has more methods, such as isWXAppInstalled.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
