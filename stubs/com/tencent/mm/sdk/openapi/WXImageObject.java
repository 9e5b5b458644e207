// Stand-in for com.tencent.mm.sdk.openapi.WXImageObject of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

/**
 * No imageData field, unlike the SDK class.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
