// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's checkArgs and Bundle methods.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
