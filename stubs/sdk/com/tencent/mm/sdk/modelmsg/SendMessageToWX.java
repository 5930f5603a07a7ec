/*
 * Stand-in for the old WeChat SDK: the request that sends a message to WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * @ClassName: SendMessageToWX
 * @Description: 发送消息到微信
 */
public class SendMessageToWX {

	/**
	 * @ClassName: Req
	 * @Description: 发送请求：事务标识和消息
	 */
	public static class Req {

		public String transaction;
		/**
		 * There is no scene field here, unlike the WeChat SDK's Req.
		 */
		public WXMediaMessage message;
	}
}
