/*
 * Stand-in for the old WeChat SDK: the text of a message to share.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * @ClassName: WXTextObject
 * @Description: 分享的文字内容
 */
public class WXTextObject {

	public String text;
}
