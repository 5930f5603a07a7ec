/*
 * Lets the user shake the phone to ask the server for a red packet, and lists the user's past
 * packets in a sliding drawer. The accelerometer listener is active only between onResume and
 * onPause. Each qualifying shake starts a background request that sends the district address set
 * by the location callback. Results come back as messages to the main-thread handler, which shows
 * a packet dialog or a toast and refreshes the contribution text. Opening the drawer, pulling down
 * or loading more runs setData off the main thread; setData posts a FRESH message, so the list and
 * the totals change only on the main thread.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.obdalix.view.FreshListView;
import com.obdalix.view.MyDialog;
import com.obdalix.xyk.adapter.RedpacketRecordAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.RedPacketConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.RedPacket;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.agan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包界面
 */
public class ShakeRedEnvelopActivity extends BaseActivity implements
		View.OnClickListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerOpenListener, OnRefreshListener {
	/**
	 * Message code for a received packet; the handler expects msg.obj to hold the RedPacket.
	 */
	private static final int SENSOR_SHAKE = 10;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private SlidingDrawer slidingDrawer;
	private RelativeLayout handle;
	private ImageView rl_bg;
	private ImageView iv_up;
	private ImageView iv_down;

	private TextView title;
	private FreshListView month_list;
	/**
	 * Page size for the history; with 20 records the pages hold 9, 9 and 2.
	 */
	private int rows = 9;
	/**
	 * One-based index of the last history page requested; a load of page 1 replaces the list
	 * instead of appending.
	 */
	private int page = 1;
	/**
	 * Count and score total from the latest findPacket reply, shown in the drawer header when
	 * FRESH is handled.
	 */
	private int total = 0;
	private double sum = 0;
	private List<Integer> records = new ArrayList<Integer>();
	private static final int NO_PACKET = 1;
	// 到底了
	protected static final int NO_MORE = 2;
	// 提示无数据
	protected static final int NO_DATA = 3;

	protected static final int CAL = 0;
	private List<RedPacket> recordList;
	private RedpacketRecordAdapter adapter;
	private TextView packetNum;
	private TextView total_score;
	protected static final int FRESH = 7;
	/*
	 * 覆写TAG
	 */
	protected static final String TAG = null;

	private Thread thread;
	private Thread thread2;

	// 地理位置信息获取
	private LocationClient locationClient;
	private String addr;
	private TextView gxd;
	private DESUtil des;

	/**
	 * Written by the worker threads and read by the handler when it rebuilds the contribution
	 * text.
	 */
	private int gxdValue;
	/**
	 * Set once a packet has been received; while true, shakes send no request until the packet
	 * dialog has been closed.
	 */
	boolean flag;
	private MyDialog dialog;
	
	
	/**
	 * Fetches the current contribution once; a reply that is not an integer is shown to the user
	 * as a toast, as it came.
	 */
	private Thread thread3 = new Thread(){
		@Override
		public void run() {
			try {
				String msg = RedPacketConnection.findGxd(ShakeRedEnvelopActivity.this);
				try{		
					gxdValue = Integer.parseInt(msg);
					Message msg2 = handler.obtainMessage();
					msg2.what = 100;
					handler.sendMessage(msg2);
					
				}catch(NumberFormatException e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(ShakeRedEnvelopActivity.this, msg);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	// 传感器事件监听
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		// 传感器改变的时候会调用的方法
		@SuppressLint("NewApi")
		public void onSensorChanged(SensorEvent event) {
			int sensorType = 0;
			// A shake needs at least two axes above 15 at once: x=16, y=3, z=17 qualifies through
			// x and z, while one axis holding gravity alone (about 9.8) never does.
			int medumValue = 15;
			// 保存三个坐标轴上的重力加速度
			float[] values = event.values;
			// x轴的重力加速度
			float x = values[0];
			// y轴的重力加速度
			float y = values[1];
			// z轴的重力加速度
			float z = values[2];
			sensorType = event.sensor.getType();
			if (sensorType == (Sensor.TYPE_ACCELEROMETER)) {
				if ((Math.abs(x) > medumValue && Math.abs(y) > medumValue)
						|| (Math.abs(y) > medumValue && Math.abs(z) > medumValue)
						|| (Math.abs(x) > medumValue && Math.abs(z) > medumValue)) {
					// Vibrates on every qualifying sample, even when no request follows.
					vibrator.vibrate(500);
					// 上一个红包对话框已关闭，允许再次摇
					if (dialog != null && !dialog.isShowing()) {
						flag = false;
						// Clearing the dialog reference means this reset runs once per closed
						// dialog.
						dialog = null;
					}
					// 上一次请求未返回时不再请求
					if (!flag && (thread == null || !thread.isAlive())) 
					{
						thread = new Thread() {
							@Override
							public void run() {
								try {
									// Outcomes: null posts NO_PACKET; score -1 shows a network
									// toast and leaves gxdValue as it was; score -2 updates
									// gxdValue and reports that the round is over; any other score
									// posts the packet for display.
									RedPacket rp = RedPacketConnection.getRedPacket(addr,
											ShakeRedEnvelopActivity.this);
									if (rp != null) {
										if (rp.getScore() == -1) {
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													ToastUtil.show(ShakeRedEnvelopActivity.this,
															"网络异常");
												}
											});
										}else{
											gxdValue = rp.getGxd();
											if (rp.getScore() == -2) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ToastUtil.show(ShakeRedEnvelopActivity.this,
																"本轮红包已发完了，下次再来吧~");
													}
												});
												
											} else {
												// Set on the worker thread before posting, so a
												// shake that arrives before the dialog exists is
												// still refused.
												flag = true;
												Message msg = new Message();
												msg.obj = rp;
												msg.what = SENSOR_SHAKE;
												handler.sendMessage(msg);
											} 
										}																	
									}else {
										Message msg = new Message();
										msg.what = NO_PACKET;
										handler.sendMessage(msg);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						};
						thread.start();
						
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Built as a field while the activity is constructed, so it handles messages on the main
	 * thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				RedPacket rp = (RedPacket) msg.obj;
				dialog = new MyDialog(ShakeRedEnvelopActivity.this,
						R.style.translucent, rp.getScore(),
						rp.getStore_name(), rp.getContent());
				dialog.show();
				// The shake thread has just updated gxdValue, so the text is rebuilt here.
				gxd.setText("当前贡献度"+ gxdValue + "\n贡献度为0不能摇红包\n通过平台洗车可以增加贡献度哦~");
				break;
			case 100:
				gxd.setText("当前贡献度"+ gxdValue + "\n贡献度为0不能摇红包\n通过平台洗车可以增加贡献度哦~");
				break;
			case NO_DATA:
				// 提示当前无数据
				ToastUtil.show(ShakeRedEnvelopActivity.this, "暂无数据");
				break;
			case NO_MORE:
				ToastUtil.show(ShakeRedEnvelopActivity.this, "已是最后一条");
				break;
			case NO_PACKET:
				ToastUtil.show(ShakeRedEnvelopActivity.this, "很抱歉，没有摇到红包");
				gxd.setText("当前贡献度"+ gxdValue + "\n贡献度为0不能摇红包\n通过平台洗车可以增加贡献度哦~");
				break;
			case 70:
				ToastUtil.show(ShakeRedEnvelopActivity.this, "网络异常");
				break;
			case CAL:
				adapter.notifyDataSetChanged();
				break;
			case FRESH:
				// arg1 carries the page that was loaded; only page 1 clears the list, and later
				// pages are appended.
				if (msg.arg1 == 1) {
					recordList.clear();
				}
				recordList.addAll((List<RedPacket>) msg.obj);
				// The merged list is sorted again after every page, so appended items take their
				// place by the ReverseSort order rather than by arrival.
				Collections.sort(recordList, new ReverseSort());
				packetNum.setText("摇到" + total + "个，共");
				total_score.setText(sum + "分");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the map SDK with the application context before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_shake_red_envelop);
		initTitleBar(R.drawable.icon_back, "摇红包", R.drawable.icon_share, this);
		// 添加到list里面
		ExitApplication.getInstance().addActivity(this);
		// 一直监听重力感应的变化，就需要持有SensorManager，而不是单次获取加速度传感器的信息
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 震动服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.record_for_envelope);
		slidingDrawer.setOnDrawerCloseListener(this);
		slidingDrawer.setOnDrawerOpenListener(this);
		handle = (RelativeLayout) findViewById(R.id.handle);
		handle.setBackground(getResources().getDrawable(
				R.drawable.bg_lalal1));
		rl_bg = (ImageView) findViewById(R.id.rl_bg);

		iv_up = (ImageView) findViewById(R.id.iv_up);
		iv_up.setVisibility(View.VISIBLE);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_down.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title);
		month_list = (FreshListView) findViewById(R.id.month_list);
		month_list.setOnRefreshListener(this);
		packetNum = (TextView) findViewById(R.id.packet_number);
		packetNum.setText("摇到" + total + "个，共");
		total_score = (TextView) findViewById(R.id.total_score);
		total_score.setText(sum + "分");
		// 返回上一页
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		recordList = new ArrayList<RedPacket>();
		adapter = new RedpacketRecordAdapter(recordList, this);
		month_list.setAdapter(adapter);

		// 添加分享监听
		findViewById(R.id.titlebar_image_right).setOnClickListener(this);
		// Cipher that setData uses to decrypt the rows field of each history reply.
		des = DesAndBase64.getDes();
		gxd =  (TextView) findViewById(R.id.gxd);
		
		// A Thread object can be started only once, so the contribution is fetched only during
		// onCreate.
		thread3.start();
		// addr stays null until the first location callback, so a shake before then sends no
		// address.
		getLocation();
	}

	private void getLocation() {
		// 可以自己修改定位类型
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// The address is province, city and district joined with no separator.
					addr = location.getProvince() + location.getCity()
							+ location.getDistrict();
				}
			}
		});
		locationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means shakes are ignored while the
		// activity is not in the foreground.
		if (sensorManager != null) {
			// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.titilebar_left) {
			finish();
		} else if (v.getId() == R.id.titlebar_image_right) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "我用示例洗车摇到很多红包，小伙伴们快来试试吧");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "分享到"));
		}
	}

	@Override
	public void onDrawerOpened() {
		handle.setBackgroundColor(Color.rgb(254, 152, 3));
		iv_up.setVisibility(View.GONE);
		iv_down.setVisibility(View.VISIBLE);
		title.setTextSize(15);
		// Every opening of the drawer reloads page 1 on a new thread.
		thread2 = new Thread() {
			@Override
			public void run() {
				try {
					records.clear();
					// 设置数据
					setData(rows, page = 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread2.start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDrawerClosed() {
		handle.setBackground(getResources().getDrawable(
				R.drawable.bg_lalal1));
		iv_up.setVisibility(View.VISIBLE);
		iv_down.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null || locationClient.isStarted()) {
			locationClient.stop();
		}
		try {
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread = null;
			thread2 = null;
			thread3 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onDownPullRefresh() {
		// Waits 2 seconds off the main thread, then reloads page 1 when the current page is within
		// the page count; the header is hidden afterwards on the main thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(2000);
				records.clear();
				// Page count is total/rows rounded up: 18 records give 2 pages, 19 give 3.
				if (total % rows == 0) {
					if (page <= total / rows) {
						setData(rows, page = 1);
					}
				} else {
					if (page <= total / rows + 1) {
						setData(rows, page = 1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				month_list.hideHeaderView();
			}

		}.execute();
	}

	/**
	 * Loads one history page; the reply carries state, total, sum and an encrypted rows string. A
	 * null reply posts NO_DATA, a state of "-1" posts code 70, and anything else is parsed and
	 * posted as FRESH.
	 */
	private void setData(int rows, int page) {
		try {
			JSONObject records = RedPacketConnection.findPacket(rows, page,
					this);
			if (records == null) {
				Message msg = handler.obtainMessage();
				msg.what = NO_DATA;
				handler.sendMessage(msg);
			} else {
				if (!"-1".equals(records.get("state"))) {
					String jsonRecords = records.getString("rows");
					total = records.getInt("total");
					sum = records.getDouble("sum");
					// Decrypts rows into a JSON array; one bad item or timestamp stops the whole
					// page in the catch below, and no message is posted.
					JSONArray ja = new JSONArray(des.decrypt(jsonRecords));
					List<RedPacket> packets = new ArrayList<RedPacket>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						String time = jo.getString("times");
						// Timestamps must match year-month-day hour:minute:second, as in
						// 2015-03-01 09:30:00.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(time);
						RedPacket record = new RedPacket(
								jo.getString("storeName"), date,
								Double.parseDouble(jo.getString("integral")));
						packets.add(record);
					}
					// 列表在主线程里更新（第1页时先清空）
					Message msg = handler.obtainMessage();
					msg.what = FRESH;
					msg.obj = packets;
					// Passes the page number on so the handler knows whether to clear the list
					// first.
					msg.arg1 = page;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 70;
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Waits 5 seconds, then moves to the next page; past the last page it posts
				// NO_MORE and steps page back, so the next attempt asks for the same page again.
				SystemClock.sleep(5000);
				page++;
				if (total % rows == 0) {
					// With total 18 and rows 9 there are 2 pages, so page 3 posts NO_MORE and page
					// returns to 2.
					if (page <= total / rows) {
						setData(rows, page);
					} else {
						// 提示当前已是最后一条
						Message msg = handler.obtainMessage();
						msg.what = NO_MORE;
						handler.sendMessage(msg);
						page--;
					}
				} else {
					// With total 19 there are 3 pages, so page 3 is still fetched.
					if (page <= total / rows + 1) {
						setData(rows, page);
					} else {
						// 提示当前已是最后一条
						Message msg = handler.obtainMessage();
						msg.what = NO_MORE;
						handler.sendMessage(msg);
						page--;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				// The footer is hidden after the worker finishes; the new rows appear when the
				// handler processes FRESH.
				month_list.hideFooterView();
			}

		}.execute();
	}
}
