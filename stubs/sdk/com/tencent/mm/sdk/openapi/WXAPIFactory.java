/*
 * Stand-in for the old WeChat SDK: WeChat is another app and it is absent here, so registering
 * fails and a request is not sent; both answer false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * @ClassName: WXAPIFactory
 * @Description: 生成微信接口（本机未安装微信）
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new AbsentWXAPI();
	}

	/**
	 * @ClassName: AbsentWXAPI
	 * @Description: 微信不存在时的接口：注册和发送都不成功
	 */
	private static class AbsentWXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			return false;
		}
	}
}
