/*
 * Stand-in for the old WeChat SDK: the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * @ClassName: IWXAPI
 * @Description: 微信接口
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
