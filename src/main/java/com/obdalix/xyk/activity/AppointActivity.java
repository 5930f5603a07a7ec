/*
 * Lets the user choose a car-wash store. On start, a background thread fetches the user's
 * collected stores, decrypts the DES-encrypted JSON reply and posts the list to the UI handler. If
 * the server answers with state "-1", the handler asks for a location and loads nearby stores
 * instead. A search from the name box also asks for a location, then queries stores by that name
 * within the located city. The near and search flags, set before each getLocation call, decide
 * which query the location callback runs. Tapping a row opens StoreDetailActivity for that store,
 * and search terms are kept as a comma-joined history that feeds the autocomplete box.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.xyk.adapter.CollectStoresAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定洗车店
 * 
 */
public class AppointActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView collect_stores;
	private CollectStoresAdapter adapter;
	private List<Store> stores;
	private LocationClient locationClient;
	private double latitude;
	private double longitude;
	/**
	 * Set as a pair by handler case 3 and by the search action, so at most one is true when the
	 * location callback reads them.
	 */
	private boolean near = false;
	private boolean search=false;
	private Thread thread;
	private Thread thread2;
	private Thread thread3;
	/** 提示文字 */
	private TextView notice;
	/** 定位区域 */
	private String area;
	/** 店铺名称输入框 */
	private AutoCompleteTextView store_name;

	/**
	 * Created on the main thread, so every case runs there and may touch views. The worker threads
	 * send 1 for a plain list, 2 for nearby stores shown as a fallback, 3 to switch to nearby mode
	 * and 4 when the area is not served.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				stores.clear();
				// The workers always put a List<Store> in obj for codes 1 and 2, which is what
				// makes this unchecked cast hold.
				stores.addAll((List<Store>) msg.obj);
				adapter.setList(stores);
				break;
			case 2:
				stores.clear();
				stores.addAll((List<Store>) msg.obj);
				adapter.setList(stores);
				notice.setText("您没有收藏的洗车店，默认为您显示附近洗车店");
				break;
			case 3:
				near=true;
				search=false;
				getLocation();
				break;
			case 4:
				notice.setText("抱歉！您所在的区域暂未开通服务，敬请期待");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint);
		initTitleBar(R.drawable.icon_back, "指定洗车店", -1, this);
		initView();
		ExitApplication.getInstance().addActivity(this);
		locationClient = new LocationClient(this);
		// Network and decryption run off the main thread; results reach the UI only through the
		// handler or runOnUiThread.
		thread = new Thread() {
			public void run() {
				try {
					JSONObject jsonObject = AppointmentConnection
							.findCollectWashStore(AppointActivity.this);
					if (jsonObject == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(AppointActivity.this, "网络异常");
							}
						});
					} else {
						// Per the handler's notice for case 3, "-1" means the user has no
						// collected stores, so control moves to the nearby-store path. A missing
						// key throws a JSONException, which is only printed, leaving the list
						// empty.
						if (!"-1".equals(jsonObject.getString("state"))) {
							String encrypted = jsonObject.getString("message");
							DESUtil desUtil = DesAndBase64.getDes();
							String decrypt = desUtil.decrypt(encrypted);
							// Each array element wraps its store as a JSON string under "store",
							// which is why it is parsed a second time below.
							JSONArray array = new JSONArray(decrypt);
							List<Store> list = new ArrayList<Store>();
							for (int i = 0; i < array.length(); i++) {
								String storeJson = ((JSONObject) array.get(i))
										.getString("store");
								JSONObject object = new JSONObject(storeJson);
								Store store = new Store();
								store.setStoreName(object
										.getString("storeName"));
								store.setCollectNumber(object.getInt("collect"));
								store.setId(object.getInt("id"));
								String photoString = object.getString("photo");
								// Builds a relative icon path, e.g. id 12 and photo "a.jpg" give
								// "/store/12/a.jpg".
								store.setIcon("/store/" + store.getId() + "/"
										+ photoString);
								list.add(store);
							}
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = list;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 3;
							handler.sendMessage(message);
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
	 * Coordinates come in bd09ll, network first. Address lookup is enabled so getCity can supply
	 * the area that the name search sends.
	 */
	private void getLocation() {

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
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					area = location.getCity();
					if (near) {
						findnear();
					}
					if (search) {
						setListView(store_name.getText().toString());
					}
				}
			}
		});
		locationClient.start();
	}

	private void initView() {
		initAuto();
		collect_stores = (ListView) findViewById(R.id.collect_stores);
		stores = new ArrayList<Store>();
		adapter = new CollectStoresAdapter(stores, this);
		collect_stores.setAdapter(adapter);
		collect_stores.setOnItemClickListener(this);
		notice = (TextView) findViewById(R.id.notice);
	}

	private void initAuto() {
		store_name = (AutoCompleteTextView) findViewById(R.id.store_name);
		SharedPreferences sp = getSharedPreferences("appointment_store",
				MODE_PRIVATE);
		// Entries are newest first because saveHistory prepends. With no stored history, split
		// returns one empty string, so the length check in the focus listener is true even then.
		final String[] histotys = sp.getString("store_name", "").split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.auto_complete_textview, histotys);
		// Only the five newest terms are offered. For example, "a,b,c,d,e,f," splits into six
		// entries, and a through e are kept.
		if (histotys.length > 5) {
			String[] newArrays = new String[5];
			System.arraycopy(histotys, 0, newArrays, 0, 5);
			adapter = new ArrayAdapter<String>(this,
					R.layout.auto_complete_textview, newArrays);
		}
		store_name.setAdapter(adapter);
		store_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus && histotys.length > 0) {
					view.showDropDown();
				}

			}
		});
		store_name
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent keyEvent) {
						boolean handled = false;
						// History is saved only for non-empty text, but the search still runs when
						// the box is empty.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if(!store_name.getText().toString().isEmpty()){
								saveHistory();
							}
							search=true;
							near=false;
							// The name query needs the city, so the search starts only once the
							// location callback fires.
							getLocation();
							handled = true;
						}
						return handled;
					}
				});
	}

	/**
	 * 根据店铺名称查找洗车店
	 */
	private void setListView(final String storeName) {
		// Sends the name, the city from the last fix and "1". The reply's "rows" field holds an
		// encrypted array of flat store objects carrying more fields than the collected-store
		// reply.
		thread3 = new Thread() {

			public void run() {
				try {
					JSONObject json = OtherStoreConnection.findStoreByName(
							storeName, area, "1");
					if (json == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(AppointActivity.this, "网络异常");
							}
						});
					} else {
						if (!"-1".equals(json.getString("state"))) {
							String rows = json.getString("rows");
							DESUtil desUtil = DesAndBase64.getDes();
							String rowString = desUtil.decrypt(rows);
							JSONArray array = new JSONArray(rowString);
							List<Store> list = new ArrayList<Store>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = (JSONObject) array.get(i);
								Store store = new Store();
								store.setStoreName(object
										.getString("storeName"));
								store.setCollectNumber(object.getInt("collect"));
								store.setId(object.getInt("id"));
								String photo = object.getString("photo");
								// "--" marks a store without a photo, and its icon is then left
								// unset.
								if (!"--".equals(photo)) {
									store.setIcon("/store/" + store.getId()
											+ "/" + photo);
								}
								// In this reply storeY carries the latitude and storeX the
								// longitude.
								store.setLatitude(object.getDouble("storeY"));
								store.setLongitude(object.getDouble("storeX"));
								store.setTel(object.getString("phone"));
								store.setPrincipalPhone(object
										.getString("principalPhone"));
								store.setAddress(object.getString("storeAddress"));
								list.add(store);
							}
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = list;
							handler.sendMessage(message);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(AppointActivity.this,
											"抱歉，没有找到你要查找的店铺信息");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		thread3.start();
	}

	/**
	 * 附近洗车店
	 */
	private void findnear() {
		// Uses the latitude and longitude stored by the last location fix.
		thread2 = new Thread() {
			public void run() {
				List<Store> list = new ArrayList<Store>();
				try {
					JSONObject findnear = OtherStoreConnection.findnear(
							latitude, longitude);
					// A null reply is shown as "area not served" (case 4), and no list is sent.
					if (findnear == null) {
						Message message = handler.obtainMessage();
						message.what = 4;
						handler.sendMessage(message);
						return;
					}
					String encrypted = findnear.getString("store");
					DESUtil desUtil = DesAndBase64.getDes();
					String decrypt = desUtil.decrypt(encrypted);
					JSONArray array = new JSONArray(decrypt);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = (JSONObject) array.get(i);
						Store store = new Store();
						store.setStoreName(object.getString("storeName"));
						store.setCollectNumber(object.getInt("collect"));
						store.setId(object.getInt("id"));
						String photoString = object.getString("photo");
						store.setIcon("/store/" + store.getId() + "/"
								+ photoString);
						list.add(store);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either caught exception too, so case 2 can deliver an empty or partly
				// filled list with the fallback notice.
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = list;
				handler.sendMessage(message);
				// Does nothing here, since this Thread was made by subclassing and has no Runnable
				// target.
				super.run();
			}
		};
		thread2.start();
	}

	/**
	 * 保存查询历史
	 */
	private void saveHistory() {
		// Prepends "text," unless that exact substring is already stored. For example, "b,c," with
		// "a" becomes "a,b,c,". Because the match is by substring, "b" is not added while "ab," is
		// present. The autocomplete adapter is built only in onCreate, so new terms appear the
		// next time the activity is created.
		String text = store_name.getText().toString();
		SharedPreferences sp = getSharedPreferences("appointment_store",
				MODE_PRIVATE);
		String longhistory = sp.getString("store_name", "");
		if (!longhistory.contains(text + ",")) {
			StringBuffer sb = new StringBuffer(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("store_name", sb.toString()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// stores is the same list instance the adapter was given, so the clicked position indexes
		// the row shown.
		Store store = stores.get(position);
		// 根据店铺id号查出店铺信息，并显示
		Intent intent = new Intent(this, StoreDetailActivity.class);
		// Passed as an int extra that StoreDetailActivity reads under the key "storeId".
		intent.putExtra("storeId", store.getId());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null || locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
		// thread2 and thread3 exist only after a nearby or name search has started.
		try {
			thread.interrupt();
			thread = null;
			thread2.interrupt();
			thread2 = null;
			thread3.interrupt();
			thread3 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
