// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;
	public byte[] thumbData;

	public interface IMediaObject {
	}
}
