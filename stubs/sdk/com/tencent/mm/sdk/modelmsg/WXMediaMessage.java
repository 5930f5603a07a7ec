/*
 * Stand-in for the old WeChat SDK: a message to share, its content and description.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * @ClassName: WXMediaMessage
 * @Description: 分享的消息：内容和描述
 */
public class WXMediaMessage {

	/**
	 * Typed as WXTextObject only, whereas the WeChat SDK takes any IMediaObject.
	 */
	public WXTextObject mediaObject;
	public String description;

	public WXMediaMessage(WXTextObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
