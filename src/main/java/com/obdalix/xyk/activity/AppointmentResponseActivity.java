/*
 * Lists car-wash stores that answer an appointment request and lets the user open one or cancel
 * the request. onCreate reads a saved flag, binds the list to the static store list in
 * AppointmentConnection and starts a location request. The location callback starts a background
 * thread that sends the request with the coordinates and order time, and that thread passes its
 * result to a Handler that sets the header text. Push broadcasts go from MessageReceiver to
 * getJson, which either adds a responding store through the same Handler or clears the flag. The
 * "appointment_state" preferences hold isAddData and orderNumber, which the submit, cancel and
 * push paths all share.
 */
package com.obdalix.xyk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalix.xyk.adapter.AppointmentAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.jpush.ExampleUtil;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back image in the title bar and as the item listener for the
 * store list.
 */
public class AppointmentResponseActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private LocationClient locationClient;
	private ListView responseStores;
	private AppointmentAdapter adapter;
	private ImageLoader imageLoader;
	private double latitude;
	private double longitude;
	/**
	 * Message code that only refreshes the list without changing the header.
	 */
	private final int FRESH = 2;
	/**
	 * Number of nearby stores notified, parsed from the submit response and used in the header
	 * text.
	 */
	private int storeNumber;
	private Timer timer;
	private AlertDialog dialog;
	private SharedPreferences sp;
	/**
	 * Read once from preferences in onCreate; when true, the submit thread does nothing and no
	 * notice dialog appears. Later changes are written only to preferences, never back to this
	 * field.
	 */
	private boolean isAddData = false;
	private TextView head_total;
	private String orderTime;
	private String orderNumber;
	/**
	 * Current size of AppointmentConnection.stores, recounted whenever a store is added.
	 */
	private int storeNum;
	private RelativeLayout waiting;
	private Button cancleAppointment;
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Public and static so other code can check whether this screen is visible; set in onResume
	 * and cleared in onPause.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is loaded before getLocation runs, because the location callback reads it to
		// decide whether to submit and show the dialog.
		sp = getSharedPreferences("appointment_state", Context.MODE_PRIVATE);
		isAddData = sp.getBoolean("isAddData", false);
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_appointment_response);
		registerMessageReceiver();
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		initTitleBar(R.drawable.icon_back, "附近洗车店", -1, this);
		orderTime = getIntent().getStringExtra("orderTime");
		ExitApplication.getInstance().addActivity(this);
		responseStores = (ListView) findViewById(R.id.response_stores);
		responseStores.setOnItemClickListener(this);
		head_total = (TextView) findViewById(R.id.head_total);
		waiting = (RelativeLayout) findViewById(R.id.waiting);
		ImageView backImageView = (ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);
		cancleAppointment = (Button) findViewById(R.id.cancleAppointment);
		cancleAppointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling makes a network call, so it runs off the UI thread; the isAlive check
				// stops a second start while a cancel is still running.
				if (!thread2.isAlive()) {
					thread2.start();
				}
			}
		});
		getLocation();
		// The adapter wraps the static list itself, so stores the Handler adds show up after
		// notifyDataSetChanged, and stores already in the list are shown and counted at once.
		adapter = new AppointmentAdapter(AppointmentConnection.stores,
				AppointmentResponseActivity.this);
		responseStores.setAdapter(adapter);
		storeNum = AppointmentConnection.stores.size();
		if (storeNum != 0) {
			head_total.setText("已有" + storeNum
					+ "家洗车店做出响应,您可以选择洗车店进行预约，或继续等待");
		}
	}

	/**
	 * Cancels using the stored order number, or an empty string if none is stored. On success it
	 * clears the flag and the order number so a new appointment can be sent; on failure it shows a
	 * toast on the UI thread. The activity finishes in both cases.
	 */
	private Thread thread2 = new Thread() {
		@Override
		public void run() {
			try {
				boolean cancle = AppointmentConnection.cancleAppointment(sp
						.getString("orderNumber", ""));
				if (!cancle) {
					AppointmentResponseActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.show(AppointmentResponseActivity.this, "取消失败，网络异常");
						}
					});
				} else {
					Editor edit = sp.edit();
					edit.putBoolean("isAddData", false);
					edit.putString("orderNumber", "");
					edit.commit();
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

	};

	/**
	 * Uses bd09ll coordinates with network-first priority and GPS enabled. Each non-null fix
	 * stores latitude and longitude before starting the submit thread, so the request carries that
	 * fix.
	 */
	public void getLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");
		locationOption.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(locationOption);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					thread.start();
					if (!isAddData) {
						getNoticeDialog();
					}
				}
			}
		});
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Runs on the Timer thread after the delay, closing the notice dialog and stopping the timer.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (dialog != null) {
				dialog.dismiss();
				timer.cancel();
			}
		}
	};

	/**
	 * Builds a centered dialog from the send_notice layout with no padding that an outside touch
	 * cannot close. Cancelling it, for example with the back key, finishes the activity. The task
	 * closes it after 3000 ms.
	 */
	public void getNoticeDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.send_notice,
				null);
		builder.setView(view);
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		timer = new Timer();
		timer.schedule(task, 3000);
	}

	// 10: a store responded, 20: no stores nearby, 21: nearby stores were notified
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created on the main thread, so the store list, adapter and header are
			// changed only there. For code 10, storeNum is taken after the add, so it includes the
			// new store.
			switch (msg.what) {
			case 10:
				AppointmentConnection.stores.add((Store) msg.obj);
				storeNum = AppointmentConnection.stores.size();
				if (storeNum != 0) {
					head_total
							.setText("您附近有" + storeNumber + "家洗车店收到预约信息，已有"
									+ storeNum
									+ "家洗车店做出响应，您可以选择洗车店进行预约，或继续等待。"
									+ "如果您想再次预约，请先完成本次预约，或者您也可以取消本次预约。");
				} else {
					head_total
							.setText("您附近有"
									+ storeNumber
									+ "家洗车店收到预约信息，已有"
									+ storeNum
									+ "家洗车店做出响应,可能是您选择的预约时间过于繁忙，您可以先取消本次预约，重新选择时间，您也可以选择继续等待。"
									+ "如果一直没有店家响应，15分钟后，系统自动为您取消本次预约，请按取消订单退出。");
				}
				adapter.notifyDataSetChanged();
				break;
			case 20:
				head_total.setText("您附近没有洗车店，取消预约，换个地方试试吧^_^~~");
				break;
			case 21:
				head_total
						.setText("您附近有"
								+ storeNumber
								+ "家洗车店收到预约信息，已有"
								+ storeNum
								+ "家洗车店做出响应，可能是您选择的预约时间过于繁忙。您可以先取消本次预约，重新选择时间，您也可以选择继续等待。"
								+ "如果一直没有店家响应，15分钟后，系统自动为您取消本次预约，请按取消订单退出。");
				break;
			case FRESH:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Sends the request only when no appointment is saved. A storeNumber of 0 posts code 20 (no
	 * stores nearby); any other value posts code 21. For example, storeNumber "3" shows 3 notified
	 * stores.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			if (!isAddData) {
				JSONObject request = null;
				String state = "";
				try {
					request = AppointmentConnection.waitResponse(
							AppointmentResponseActivity.this, longitude,
							latitude, orderTime);
					if (request != null) {
						state = request.getString("state");
						storeNumber = Integer.parseInt(request.getString("storeNumber"));
						orderNumber = request.getString("orderNumber");
						if (storeNumber == 0) {
							Message message = handler.obtainMessage();
							message.what = 20;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 21;
							handler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// State "1" saves the flag and the order number for cancel and later pushes. "-1"
				// asks the user to complete the vehicle details. Any other state fails
				// generically, including the empty default left by a null response or a JSON
				// error.
				if ("1".equals(state)) {
					Editor edit = sp.edit();
					edit.putBoolean("isAddData", true);
					edit.putString("orderNumber", orderNumber);
					edit.commit();
				} else if ("-1".equals(state)) {
					AppointmentResponseActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.show(AppointmentResponseActivity.this,
									"预约失败，请完善车辆信息");
						}
					});
				} else
					AppointmentResponseActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.show(AppointmentResponseActivity.this,
									"预约失败");
						}
					});
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes the same static list the adapter displays, so the tapped row and
		// the chosen store match.
		Store store = AppointmentConnection.stores.get(position);
		// Opens the store detail in appointment mode and passes the order time so the booking can
		// continue there.
		Intent intent = new Intent(this, StoreDetailActivity.class);
		intent.putExtra("storeId", store.getId());
		intent.putExtra("appoint", true);
		intent.putExtra("orderTime", orderTime);
		intent.putExtra("fromAppoint", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, interrupts both worker threads and unregisters the receiver that
		// onCreate registered, so no more callbacks reach this activity.
		if (locationClient.isStarted() || locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		try {
			thread.interrupt();
			thread = null;
			thread2.interrupt();
			thread2 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the integer "message" code: 2 adds a responding store, while 4 and 5 clear the saved
	 * flag so a new appointment can be sent. Other codes are ignored, and a non-numeric code is
	 * only logged.
	 */
	public void getJson(JSONObject obj) {
		try {
			int message = Integer.parseInt(obj.getString("message"));
			switch (message) {
			case 2:
				getStore(obj);
				break;
			case 4:
				setIsAddData(false);
				break;
			case 5:
				setIsAddData(false);
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only to preferences, with a synchronous commit; the in-memory isAddData field keeps
	 * its old value.
	 */
	public void setIsAddData(boolean isAddData) {
		Editor editor = sp.edit();
		editor.putBoolean("isAddData", isAddData);
		editor.commit();
	}

	/**
	 * Decodes the push on a new thread. storeId, phone, storePhoto and storeNane are decrypted
	 * with DesAndBase64, while distance is a plain integer. The icon path becomes
	 * "/store/<id>/<photo>"; for id 12 and photo "a.jpg" it is "/store/12/a.jpg". Any failure
	 * silently drops the store; otherwise the store goes to the Handler as code 10.
	 */
	public void getStore(final JSONObject obj) {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						Store store = new Store();
						String storePhoto = obj.getString("storePhoto");
						store.setId(Integer.parseInt(DesAndBase64.decrypt(obj
								.getString("storeId"))));
						store.setTel(DesAndBase64.decrypt(obj.getString("phone")));
						store.setIcon("/store/" + store.getId() + "/"
								+ DesAndBase64.decrypt(storePhoto));
						store.setStoreName(DesAndBase64.decrypt(obj
								.getString("storeNane")));
						store.setDistance(Integer.parseInt(obj.getString("distance")));
						Message msg = handler.obtainMessage();
						msg.what = 10;
						msg.obj = store;
						handler.sendMessage(msg);
					} catch (Exception e) {

					}
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The extras payload is JSON whose "msg" field is itself a JSON string, so it is parsed twice
	 * before getJson gets it. A bad payload is only logged.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				try {
					JSONObject obj = new JSONObject(extras);
					Log.i("店铺信息", obj.toString());
					JSONObject jsonObject = new JSONObject(obj.getString("msg"));
					getJson(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Registered at runtime with priority 1000, so broadcasts arrive only while the activity
	 * lives, between onCreate and onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onResume() {
		// Set before the superclass call so the flag is already true when resume handling runs.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

}
