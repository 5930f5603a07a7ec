/*
 * Turns incoming JPush custom messages into in-app broadcasts. onReceive reads the message JSON,
 * parses its numeric "message" field and picks the target action from that number. For appointment
 * messages it reads AppointmentResponseActivity.isForeground to choose between that screen's
 * action and BackGroundMessageReceiver.ACTION, so delivery depends on that flag being kept
 * current.
 */
package com.obdalix.xyk.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obdalix.xyk.activity.AppointmentResponseActivity;

import org.json.JSONObject;

/**
 * @ClassName: MyReceiver
 * @Description: 接收极光推送的自定义消息，按消息内容转发给应用内的广播。
 *               推送格式：消息内容（JPushInterface.EXTRA_MESSAGE）为 JSON，字段 message 为消息类型；
 *               附加字段（JPushInterface.EXTRA_EXTRA）为 {"msg":"<消息内容>"}。
 *               message 为 "2"：店家响应了广播预约，另有 storeId、phone、storePhoto、storeNane（均为 DES 加密）和 distance（米）；
 *               message 为 "4"、"5"：广播预约已结束；
 *               以上转发为 AppointmentResponseActivity.MESSAGE_RECEIVED_ACTION（该界面在前台时），
 *               否则为 BackGroundMessageReceiver.ACTION，附带 "message"（消息内容）和 "extras"（附加字段）。
 *               message 为 "6"：店家同意积分支付，转发 com.xyk.storeConfirm；
 *               "7"：店家拒绝积分支付，转发 com.xyk.storeConfirm1；
 *               "8"：店家确认完成订单，转发 com.xyk.storeConfirm2；
 *               "9"：店家取消，转发 com.xyk.storeConfirm3。
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		int type;
		try {
			// A missing, non-JSON or non-numeric type is logged and the message is dropped.
			type = Integer.parseInt(new JSONObject(message).getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent msgIntent;
		// type - 6 supplies the suffix, so 8 becomes "com.xyk.storeConfirm2"; only 6 gets no
		// suffix. These intents carry no extras.
		if (type >= 6 && type <= 9) {
			// 商家确认、拒绝或取消
			msgIntent = new Intent("com.xyk.storeConfirm" + (type == 6 ? "" : String.valueOf(type - 6)));
		} else {
			// 预约的响应：界面在前台时直接显示，否则在后台收集
			msgIntent = new Intent(AppointmentResponseActivity.isForeground
					? AppointmentResponseActivity.MESSAGE_RECEIVED_ACTION : BackGroundMessageReceiver.ACTION);
			// Every type outside 6 to 9 lands in this branch, not just 2, 4 and 5, and the raw
			// message JSON goes along unparsed.
			msgIntent.putExtra(BackGroundMessageReceiver.KEY_MESSAGE, message);
			// Extras are attached only when they are not blank, so receivers must cope with a
			// missing KEY_EXTRAS.
			if (!ExampleUtil.isEmpty(extras)) {
				msgIntent.putExtra(BackGroundMessageReceiver.KEY_EXTRAS, extras);
			}
		}
		context.sendBroadcast(msgIntent);
	}
}
