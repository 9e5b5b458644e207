// Stand-in for com.tencent.mm.sdk.openapi.WXAppExtendObject of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

/**
 * No fileData field, unlike the SDK class.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public String filePath;
}
