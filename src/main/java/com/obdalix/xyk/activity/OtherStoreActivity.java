/*
 * Lists stores for the device's current city and lets the user search them by name. onCreate
 * starts a location client, and every non-null fix records the coordinates and city and then loads
 * stores with the fixed name "1". A search from the keyboard saves the query to history and
 * reloads the list with the typed name. setListView fetches on a background thread, decrypts the
 * "rows" payload, builds Store objects and posts them to the handler. The handler replaces
 * otherstoreList and rebuilds the adapter with the latest coordinates. Tapping a row opens the
 * detail screen for that Store.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.xyk.adapter.OtherStoreAdapter;
import com.obdalix.xyk.connection.OtherStoreConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.agan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热点商家
 * 
 */
public class OtherStoreActivity extends Activity implements
		AdapterView.OnItemSelectedListener {

	private OtherStoreAdapter adapter;
	/**
	 * Backs both the adapter and the row clicks. Only the handler changes it, on the main thread.
	 */
	private List<Store> otherstoreList;
	private ListView other_stores;

	private LocationClient locationClient;
	/**
	 * Coordinates of the latest fix; they are handed to each new adapter.
	 */
	private double latitude;
	private double longitude;

	/**
	 * The latest fetch thread; every load replaces it, and onDestroy interrupts it.
	 */
	private Thread thread;

	private ArrayAdapter<String> distanceAdapter;
	private ArrayAdapter<String> publularityAdapter;

	private CheckBox checkBox;
	private AutoCompleteTextView act_store;

	/**
	 * City from the latest fix, sent with every store lookup, including keyboard searches.
	 */
	private String area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is ready before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		this.setContentView(R.layout.activity_other_store);
		getLocation();
		initView();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		otherstoreList = new ArrayList<Store>();
		other_stores = (ListView) findViewById(R.id.other_stores);
		other_stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(OtherStoreActivity.this,
						OtherStoreDetailActivity.class);
				// position indexes otherstoreList directly; this works because the adapter is
				// built over that same list.
				intent.putExtra("otherStore", (Serializable) otherstoreList
						.get(position));
				startActivity(intent);
			}
		});
		initAutoCompleteSharepreference();
	}

	/**
	 * 获取定位
	 */
	private void getLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
		locationClient.setLocOption(option);
		// Fixes arrive asynchronously after start; null results are ignored, and each fix reloads
		// the list.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					area = location.getCity();
					setListView("1");
				}
			}
		});
		locationClient.start();
	}

	/**
	 * 设置列表
	 */
	private void setListView(final String name) {
		thread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject obj = OtherStoreConnection.findStoreByName(name,
							area, "2");
					// A null response is treated as a network failure and reported with a toast.
					if (null == obj) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(OtherStoreActivity.this, "网络异常");
							}
						});
					} else {
						String state = obj.getString("state");
						// A state of "-1" means no stores were found; any other state is parsed.
						if (!"-1".equals(state)) {
							String rows = obj.getString("rows");
							// "rows" holds ciphertext, and decrypting it yields the text of a JSON
							// array of stores.
							DESUtil des = DesAndBase64.getDes();// 生成解密工具类
							String row = des.decrypt(rows);
							JSONArray array = new JSONArray(row);
							List<Store> list = new ArrayList<Store>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = (JSONObject) array.get(i);
								Store store = new Store();
								store.setStoreName(object.getString("storeName"));
								store.setCollectNumber(object.getInt("collect"));
								store.setId(object.getInt("id"));
								String photo = object.getString("photo");
								// "--" marks a store with no photo, and then the icon stays unset.
								// Otherwise the path is built from id and file name: id 7 with
								// photo a.jpg gives /store/7/a.jpg.
								if (!"--".equals(photo)) {
									store.setIcon("/store/" + store.getId()
											+ "/" + photo);
								}
								// storeY is stored as latitude and storeX as longitude.
								store.setLatitude(object.getDouble("storeY"));
								store.setLongitude(object.getDouble("storeX"));
								store.setTel(object.getString("phone"));
								store.setPrincipalPhone(object.getString("principalPhone"));
								store.setAddress(object.getString("storeAddress"));
								list.add(store);
							}
							// The list is built off the main thread and only handed over here, so
							// otherstoreList is never touched from the worker thread.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = list;
							handler.sendMessage(message);
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(OtherStoreActivity.this, "抱歉，没有找到店铺信息");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Each what == 1 message clears the list, refills it, and builds a fresh adapter with the
	 * coordinates current at that moment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				otherstoreList.clear();
				otherstoreList.addAll((List<Store>) msg.obj);
				adapter = new OtherStoreAdapter(other_stores, otherstoreList,
						OtherStoreActivity.this, latitude, longitude);
				other_stores.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化搜索框
	 */
	private void initAutoCompleteSharepreference() {
		act_store = (AutoCompleteTextView) findViewById(R.id.act_store);
		SharedPreferences sp = getSharedPreferences("network_url",
				Context.MODE_PRIVATE);
		// History is one comma-joined string with the newest entry first. "a,b," splits into
		// ["a","b"] because trailing empty strings are dropped, and an empty history splits into
		// one empty string.
		final String histotys[] = sp.getString("history", "").split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				OtherStoreActivity.this, R.layout.auto_complete_textview,
				histotys);
		// Only the first five entries, which are the newest, are offered.
		if (histotys.length > 5) {
			String[] newArrays = new String[5];
			System.arraycopy(histotys, 0, newArrays, 0, 5);
			adapter = new ArrayAdapter<String>(OtherStoreActivity.this,
					R.layout.auto_complete_textview, newArrays);
		}
		act_store.setAdapter(adapter);
		act_store.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					// The dropdown opens on focus, before the user types anything.
					if (histotys.length > 0)
						view.showDropDown();
				}
			}
		});
		// 搜索框的键盘搜索键点击回调
		act_store.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent keyEvent) {
				// Only the keyboard's search action is handled, and returning true consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					saveHistory(); // 保存搜索记录
					setListView(act_store.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 保存搜索记录
	 */
	private void saveHistory() {
		// Prepends "query," to the stored history unless that text is already in it. For example,
		// history "b," with the query "a" becomes "a,b,".
		String sou = act_store.getText().toString();
		SharedPreferences sp = getSharedPreferences("network_url",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		if (!longhistory.contains(sou + ",")) {
			StringBuffer sb = new StringBuffer(longhistory);
			sb.insert(0, sou + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	protected void onDestroy() {
		// Stops the location client so no more fixes start new loads after the screen is gone.
		if (locationClient != null || locationClient.isStarted()) {
			locationClient.stop();
		}
		// Interrupts the latest fetch thread; exceptions are caught so super.onDestroy still runs.
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
