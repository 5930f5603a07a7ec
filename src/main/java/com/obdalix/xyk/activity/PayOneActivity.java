/*
 * Payment screen opened from a scanned code: the "result" extra is decrypted into a store id and a
 * phone, and a worker thread asks PayConnection for that store's order data. Workers never touch
 * views; they post numbered messages to the handler, which appends orders (1), shows the store
 * name (2), shows or hides the first_order panel (5/6) and shows toasts (3, 4, 7). Two broadcast
 * receivers feed codes 6 and 7 into the same handler. The payment buttons pass the store id and
 * phone on to other activities. Because store_id and phone are static, they keep the values from
 * the most recently opened instance.
 */
package com.obdalix.xyk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.xyk.adapter.OrderPayAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.PayConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.entity.Order;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOneActivity extends BaseActivity implements View.OnClickListener{
    
    private ListView lv_order;
	private List<Order> orderList;
	private OrderPayAdapter adapter;
	private Button btn_online_pay;
	private Button btn_wechat_pay;
	private Button btn_chit_pay;
	/**
	 * One field per background job: thread runs the order lookup from onCreate, thread2 the
	 * online-pay order number, and thread4 the go_finish call.
	 */
	private Thread thread,thread2,thread3,thread4;
	public static String store_id;
	public static String phone;
	private boolean hasBuy=false;
	private TextView tv_notice;
	private Button go_finish;
	private LinearLayout first_order;
	private String storeNameString;
	/**
	 * Created as a field initializer during construction on the main thread, so handleMessage runs
	 * there and may update views posted from any worker.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Orders are appended, not replaced; the adapter holds this same list object, so
				// notifyDataSetChanged is enough to redraw it.
				orderList.addAll((List<Order>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				tv_notice.setText("您正在向"+storeNameString+"支付，请选择以下支付方式:");
				break;
			case 3:
				ToastUtil.show(PayOneActivity.this, "订单完成");
				// Closes the screen right after the toast.
				finish();
				break;
			case 4:
				ToastUtil.show(PayOneActivity.this, "服务器繁忙，稍后再试");
				break;
			case 5:
				first_order.setVisibility(View.VISIBLE);
				break;
			case 6:
				first_order.setVisibility(View.GONE);
				break;
			case 7:
				ToastUtil.show(PayOneActivity.this, "店家已取消");
				break;
			}
		};
	};
	/**
	 * Raw encrypted extra from the scan; it is decrypted only once, in onCreate.
	 */
	private String result;
	private StoreConfirmReceiver receiver;
	private StoreConfirmReceiver1 receiver1;
	/**
	 * Handles the "com.xyk.storeConfirm2" action by hiding the first_order panel through handler
	 * code 6.
	 */
	class StoreConfirmReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg=handler.obtainMessage();
			msg.what=6;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Handles the "com.xyk.storeConfirm3" action by showing the store-cancelled toast through
	 * handler code 7.
	 */
	class StoreConfirmReceiver1 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg=handler.obtainMessage();
			msg.what=7;
			handler.sendMessage(msg);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_one);
		ExitApplication.getInstance().addActivity(this);
		// 注册店家确认/取消的广播
		receiver=new StoreConfirmReceiver();
		// Both receivers are registered before the code is decrypted, so onDestroy can always
		// unregister them, even when a bad code finishes the activity early.
		IntentFilter filter=new IntentFilter("com.xyk.storeConfirm2");
		registerReceiver(receiver,filter);
		receiver1=new StoreConfirmReceiver1();
		IntentFilter filter1=new IntentFilter("com.xyk.storeConfirm3");
		registerReceiver(receiver1,filter1);
		//接收扫描结果
		result = getIntent().getStringExtra("result");
		//对扫描结果进行解密
		DESUtil desUtil = new DESUtil();
		try {
			// The decrypted text must hold at least two "_"-separated parts: "7_x" gives store_id
			// "7" and phone "x". With fewer parts, strings[1] throws and the code is treated as
			// invalid.
			String string=desUtil.decrypt(result);
			String[] strings = string.split("_");
			store_id = strings[0];
			phone = strings[1];
		} catch (Exception e1) {
			ToastUtil.show(PayOneActivity.this, "错误的二维码");
			finish();
			// Returning here skips all view setup and the lookup thread.
			return;
		}
		initTitleBar(R.drawable.icon_back, "支付", -1, this);
		first_order = (LinearLayout) findViewById(R.id.first_order);
		// 默认隐藏
		first_order.setVisibility(View.GONE);
		go_finish = (Button) findViewById(R.id.go_finish);
		go_finish.setOnClickListener(this);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_notice.setText("您正在向...支付，请选择以下支付方式:");
		lv_order = (ListView) findViewById(R.id.lv_order);
		orderList=new ArrayList<Order>();
		// The adapter shares orderList, the handler and the phone, so items it shows are the ones
		// message 1 appends.
		adapter=new OrderPayAdapter(PayOneActivity.this, orderList,handler, phone);
		lv_order.setAdapter(adapter);
		btn_chit_pay = (Button) findViewById(R.id.btn_chit_pay);
		btn_chit_pay.setOnClickListener(this);
		btn_online_pay = (Button) findViewById(R.id.btn_online_pay);
		btn_online_pay.setOnClickListener(this);
		btn_wechat_pay = (Button) findViewById(R.id.btn_wechat_pay);
		btn_wechat_pay.setOnClickListener(this);
		
		thread=new Thread() {
			public void run() {
				try {
					// A null result is treated as a busy server; nothing else is posted in that
					// case.
					JSONObject result=PayConnection.findOrder(store_id, PayOneActivity.this);
					if (result==null) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(PayOneActivity.this, "服务器繁忙");
							}
						});
					}else {
						String sd = result.getString("sd");
						// An "sd" of "1" makes the first_order panel visible; any other value
						// leaves it hidden.
						if ("1".equals(sd)) {
							Message msg2=handler.obtainMessage();
							msg2.what=5;
							handler.sendMessage(msg2);
						}
						// Written on the worker before message 2 is sent, so the handler reads the
						// name only after it is set.
						storeNameString = result.getString("storeName");
						Message msg=handler.obtainMessage();
						msg.what=2;
						handler.sendMessage(msg);
						String state = result.getString("state");
						// Only state "2" carries items. Any other state shows the store name with
						// an empty order list.
						if ("2".equals(state)) {
							String itemsStr = result.getString("items");
							DESUtil decryptUtil=new DESUtil();
							// The "items" field is itself DES-encrypted text holding a JSON array
							// of objects with storeName, itemsName and id.
							itemsStr =decryptUtil.decrypt(itemsStr);
							JSONArray itemsJson=new JSONArray(itemsStr);
							List<Order> orders=new ArrayList<Order>();
							for (int i = 0; i < itemsJson.length(); i++) {
								JSONObject orderJson=(JSONObject) itemsJson.get(i);
								Order order=new Order();
								order.setStore_name(orderJson.getString("storeName"));
								order.setService(orderJson.getString("itemsName"));
								order.setId(orderJson.getInt("id"));
								orders.add(order);
							}
							Message msg1=handler.obtainMessage();
							msg1.what=1;
							msg1.obj=orders;
							handler.sendMessage(msg1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.btn_chit_pay:
			Intent intent4=new Intent(PayOneActivity.this, ChitPayActivity.class);
			intent4.putExtra("activity", "payOne");
			// store_id must be decimal digits, because it is passed on as an int.
			intent4.putExtra("storeId", Integer.parseInt(store_id));
			intent4.putExtra("phone", phone);
			startActivity(intent4);
			break;
		case R.id.btn_online_pay:
			thread2=new Thread() {
				public void run() {
					try {
						// The order number is fetched on a worker thread, and the next activity is
						// started from that same thread once it returns.
						String orderNumber = PayConnection.getOrderNumber(PayOneActivity.this, store_id, "4");
						Intent intent2=new Intent(PayOneActivity.this,PayDemoActivity.class);
						intent2.putExtra("orderNumber", orderNumber);
						intent2.putExtra("storeId", Integer.parseInt(store_id));
						startActivity(intent2);		
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			thread2.start();
			break;
		case R.id.btn_wechat_pay:
			
			Intent intent=new Intent(PayOneActivity.this,WechatPayActivity.class);
			intent.putExtra("storeId", Integer.parseInt(store_id));
			startActivity(intent);
			break;
		case R.id.go_finish:
			thread4=new Thread() {
				public void run() {
					try {
						// Sends the phone to PayConnection.first; no message is posted back to the
						// handler from here.
						PayConnection.first(PayOneActivity.this, phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.run();
				};
			};
			thread4.start();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(receiver1);
		// The catch lets the method still reach super.onDestroy when any of these thread fields is
		// null.
		try {
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread=null;
			thread2=null;
			thread3=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
}
