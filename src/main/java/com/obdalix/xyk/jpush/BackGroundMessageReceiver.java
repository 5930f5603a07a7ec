/*
 * Receives a broadcast whose "extras" hold a JSON object with a nested "msg" JSON string that
 * describes a store. onReceive parses the outer and inner JSON and hands the inner object to
 * getStore. getStore works on a worker thread: it decrypts the fields with DesAndBase64, downloads
 * the store photo, converts it to bytes and appends the finished Store to the shared
 * AppointmentConnection.stores list.
 */
package com.obdalix.xyk.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;

import org.json.JSONObject;

/** 
 * @ClassName: BackGroundMessageReceiver。
 * @Description: 自定义接收推送信息的类
 */
public class BackGroundMessageReceiver extends BroadcastReceiver {
	/**
	 * Not final, so other code may change the action, and onReceive ignores broadcasts with any
	 * other action.
	 */
	public static String ACTION = "com.obdalix.xyk.backgroundreceiver";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			String messge = intent.getStringExtra(KEY_MESSAGE);
			String extras = intent.getStringExtra(KEY_EXTRAS);
			StringBuilder showMsg = new StringBuilder();
			showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
			if (!ExampleUtil.isEmpty(extras)) {
				showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
			}
			try{
				// Any failure here is caught and no store is added, for example extras that are
				// not JSON or lack a "msg" key.
				JSONObject obj = new JSONObject(extras);
				Log.i("店铺信息", obj.toString());
				JSONObject jsonObject = new JSONObject(obj.getString("msg"));
				getStore(jsonObject);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	// 异步获取返回的店铺信息
	public void getStore(final JSONObject obj) {
		// This try covers only creating and starting the thread; failures inside run are caught
		// there.
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						Store store = new Store();
						// 店铺图片
						String storePhoto = obj.getString("storePhoto");
						// 店铺ID
						store.setId(Integer.parseInt(DesAndBase64.decrypt(obj
								.getString("storeId"))));
						// 联系电话
						store.setTel(DesAndBase64.decrypt(obj
								.getString("phone")));
						// The photo path uses the id set just above, so the id must be decrypted
						// first; id 12 and a decrypted file name a.jpg give "/store/12/a.jpg".
						Bitmap bitmap = CalculateConnection
								.getStorePhoto("/store/" + store.getId() + "/"
										+ DesAndBase64.decrypt(storePhoto));
						store.setStoreName(DesAndBase64.decrypt(obj
								.getString("storeNane")));
						store.setStoreIcon(ConvertBitmapAndByteArray
								.getBytes(bitmap));
						store.setDistance(Integer.parseInt(obj
								.getString("distance")));
						// Reached only when every field and the photo were obtained; an exception
						// at any earlier step drops this store without a message.
						AppointmentConnection.stores.add(store);
					} catch (Exception e) {

					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
