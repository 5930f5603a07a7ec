/*
 * A broadcast receiver that checks the active network on each broadcast it gets and shows a short
 * toast when none is connected.
 */
package com.obdalix.xyk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdalix.xyk.utils.ToastUtil;

/**
 * @ClassName: NetState
 * @Description: 监听网络状态，网络不可用时提示用户
 */
public class NetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only the lost-connection case shows anything; regaining a network shows nothing.
		if (info == null || !info.isConnected()) {
			ToastUtil.show(context, "网络不可用，请检查网络设置");
		}
	}
}
