/*
 * Lists the current user's vouchers. onCreate binds an empty list to MyChitListAdapter, then a
 * worker thread calls MineConnection.findChit. It decrypts the "rows" field with the DES helper
 * and parses each row's nested "favorable" JSON into a Chit. The batch goes to the handler, which
 * appends it to the adapter's list on the main thread. A state of "-1" shows a "no data" toast
 * instead, and the back button in the title bar closes the page.
 */
package com.obdalix.xyk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.obdalix.xyk.adapter.MyChitListAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Chit;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyChitActivity extends BaseActivity implements View.OnClickListener{
	private List<Chit> chitList;
	private ListView my_chit_list;
	private Thread thread;
	private MyChitListAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chit);
		initTitleBar(R.drawable.icon_back, "我的代金券", -1, this);
		// The shared ImageLoader is set up with default settings before the list is bound.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 将本Activity添加到管理类中
		ExitApplication.getInstance().addActivity(this);
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		my_chit_list = (ListView) findViewById(R.id.my_chit_list);
		chitList = new ArrayList<Chit>();
		// The adapter holds this same list, so the handler's addAll followed by
		// notifyDataSetChanged is what makes new rows appear.
		adapter = new MyChitListAdapter(chitList, this);
		my_chit_list.setAdapter(adapter);
		thread = new Thread(){
			public void run() {
				try {
					JSONObject jsonObject = MineConnection.findChit(MyChitActivity.this);
					// Any state other than the string "-1" is treated as success, and "rows" is
					// then required.
					if (!"-1".equals(jsonObject.get("state"))) {
						String rows = jsonObject.getString("rows");
						
						DESUtil desUtil = DesAndBase64.getDes();
						// "rows" arrives encrypted; only its decrypted text is a JSON array.
						String rowstring = desUtil.decrypt(rows);
						JSONArray array = new JSONArray(rowstring);
						List<Chit> pageList = new ArrayList<Chit>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object1 = (JSONObject) array.get(i);
							String favorable = object1.getString("favorable");
							// Each row carries the voucher as a JSON string under "favorable", so
							// it is parsed a second time.
							JSONObject object = new JSONObject(favorable);
							//储存参数的实体类
							Chit chit = new Chit();
				
					
							String favorableTimes = object.getString("favorableTimes");
							// 用户截止时间(long)
							String formateDate = formateDate(favorableTimes);
							chit.setEnd_time(formateDate);
							// 用户开始时间
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// Parsing and re-formatting with the same pattern keeps only the
							// leading year-month-day part of "times".
							Date date = sdf.parse(object.getString("times"));
							chit.setStart_time(sdf.format(date));
							
							chit.setStoreId(object.getInt("storeId"));
							// 面值
							chit.setFace_value(object.getDouble("favorableMonery"));
							// 最低消费
							chit.setDownConsume(object.getDouble("downConsume"));
							// 名称
							chit.setStore_name(object.getString("storeName"));
							// 图片名
							String photoName = object.getString("photo");
							// 拼接成图片路径
							chit.setIcon("/store/" + chit.getStoreId() + "/" + photoName);
							// 状态
							chit.setState(object.getInt("status"));

							// 将数据存放在集合中
							pageList.add(chit);
						}
						// Sent only after every row parses; a failure in any row drops the whole
						// batch through the catch below, and the list stays empty.
						Message msg = handler.obtainMessage();
						msg.what = 1 ;
						msg.obj = pageList;
						handler.sendMessage(msg);
					}else{
						// 暂无数据
						runOnUiThread(new Runnable() {
										public void run() {
											ToastUtil.show(MyChitActivity.this, "暂无数据");
										};
									});
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the main thread, the only place chitList changes after it is created.
				chitList.addAll((List<Chit>) msg.obj);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	private String formateDate(String time) {
		// A non-numeric value throws NumberFormatException, which the worker's catch absorbs.
		long data = Long.parseLong(time);
		Date date = new Date(data);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 // Fixed to GMT+8 so the day shown does not depend on the device's time zone.
		 sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String format = sdf.format(date);
		return format;
	}
	@Override
	protected void onDestroy() {
		
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
		finish();
			break;

		default:
			break;
		}
	}

}
