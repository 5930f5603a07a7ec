/*
 * Two static helpers used by the push receiver: a test for blank strings and a check for a
 * connected active network.
 */
package com.obdalix.xyk.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: ExampleUtil
 * @Description: 推送相关的工具方法
 */
public class ExampleUtil {

	/**
	 * 字符串是否为空
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which reads as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
