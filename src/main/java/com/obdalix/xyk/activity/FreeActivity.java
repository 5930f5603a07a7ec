/*
 * Lists stores from FreeConnection.findFree for the city given by a Baidu location fix. Each fix,
 * while flag is true, starts a worker thread that decrypts the "rows" reply, builds Store objects,
 * and gives each store its distance from the fix, rounded to two decimals. The list is sorted with
 * ReverseSort and sent to the handler, which refills storeList and the adapter on the UI thread.
 * Tapping a row sends the Store at that position to FreeDetailActivity.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.xyk.adapter.FreeWashAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.FreeConnection;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费洗车界面
 * 
 */
public class FreeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private LocationClient locationClient;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private FreeWashAdapter adapter;
	private double latitude, longitude;
	private ListView forFreeItem;
	private Thread thread;
	/**
	 * The same list instance the adapter is built with; the handler refills it in place, so
	 * onItemClick positions match the rows.
	 */
	public ArrayList<Store> storeList;
	private DESUtil des;
	private TextView isShow;
	private String area;
	/**
	 * Gates new queries from location fixes. Only onCreate sets it true and onPause clears it, so
	 * after a pause, later fixes no longer reload the list.
	 */
	private boolean flag = true;
	/**
	 * what 1 replaces the list with the parsed stores; what 2, sent when findFree returns null,
	 * shows the isShow text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				storeList.clear();
				storeList.addAll((ArrayList<Store>) msg.obj);
				adapter.setList(storeList);
				break;
			case 2:
				isShow.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the Baidu map SDK before the layout is inflated and before DistanceUtil is
		// used.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_free);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initTitleBar(R.drawable.icon_back, "\u514d\u8d39\u6d17\u8f66", -1, this);
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		forFreeItem = (ListView) findViewById(R.id.forFreeItem);
		forFreeItem.setOnItemClickListener(this);
		storeList = new ArrayList<Store>();
		adapter = new FreeWashAdapter(storeList, FreeActivity.this);
		forFreeItem.setAdapter(adapter);
		isShow = (TextView) findViewById(R.id.isShow);
		isShow.setVisibility(View.GONE);
		flag = true;
		getLocation();
		ExitApplication.getInstance().addActivity(this);//添加
	}
	/**
	 * 查询当前城市的免费洗车店铺列表
	 */
	private void setListView() {
		thread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject rel = FreeConnection.findFree(area);
					if (rel == null) {
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					} else {
						// State "-1" only shows a toast; any other state is treated as success and
						// its encrypted "rows" are decoded.
						if (!"-1".equals(rel.getString("state"))) {
							String row = rel.getString("rows");
							des = DesAndBase64.getDes();
							String rowstring = des.decrypt(row);
							JSONArray ja = new JSONArray(rowstring);
							ArrayList<Store> list = new ArrayList<Store>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jb = (JSONObject) ja.get(i);
								Store store = new Store();
								store.setStoreName(jb.getString("storeName"));
								store.setScore(jb.getDouble("score"));
								// storeY is read as latitude and storeX as longitude.
								store.setLatitude(jb.getDouble("storeY"));
								store.setLongitude(jb.getDouble("storeX"));
								store.setTel(jb.getString("phone"));
								store.setPrincipalPhone(jb
										.getString("principalPhone"));
								store.setAddress(jb.getString("storeAddress"));
								store.setId(jb.getInt("id"));
								String sp = jb.getString("storePhoto");
								// Uses the coordinates from the fix that started this query.
								LatLng lat_start = new LatLng(latitude,longitude);//当前经纬度
								LatLng lat_end = new LatLng(store.getLatitude(),store.getLongitude());//目标地点经纬度
								//通过工具类获得计算距离差(单位:米)
								double distance = DistanceUtil.getDistance(lat_start, lat_end);
								//格式化（保留小数点后2位，四舍五入）
								BigDecimal b =   new BigDecimal(distance);
								// Rounds half up to two decimals, for example 1234.5678 m becomes
								// 1234.57.
								double df =   b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
								//设置用于排序的距离值
								store.setFar(df);
								// Only the first entry of storePhoto is used, because of the
								// break; an empty array leaves showImag unset.
								JSONArray j = new JSONArray(sp);
								for (int pic = 0; pic < j.length(); pic++) {
									JSONObject pictt = (JSONObject) j.get(0);
									String d = pictt.getString("photos");
									store.setShowImag(d);
									break;
								}
								// 得到图片的名字和这店铺的id,确定在哪个目录
								String photo = jb.getString("photo");
								// Builds a relative path from the id and photo name, for example
								// id 12 and "a.jpg" give "/store/12/a.jpg".
								store.setIcon("/store/" + store.getId() + "/"
										+ photo);
								list.add(store);
							}
							// ReverseSort puts the largest distance first.
							Collections.sort(list, new ReverseSort());
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = list;
							handler.sendMessage(message);
							
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(FreeActivity.this, "\u7f51\u7edc\u5f02\u5e38");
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
	protected void onPause() {
		flag = false;
		super.onPause();
	}
	// 定位
	private void getLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIsNeedAddress(true);
		// Baidu bd09ll coordinates, which DistanceUtil compares with each store's coordinates.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		locationClient
				.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(
							BDLocation location) {
						// Every non-null fix updates the position and city and, while flag holds,
						// starts a new query; thread then refers to the latest one.
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							area = location.getCity();
							if(flag){
								setListView();
							}
						}
					}
				});
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distance:
			// what -1 falls to the handler's default branch.
			handler.sendEmptyMessage(-1);
			break;
		case R.id.titilebar_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		// 关闭定位
		if (locationClient.isStarted() || locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		try {
			// Interrupts only the most recent query thread. If no query ever started, thread is
			// null and the exception is caught and printed.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(FreeActivity.this, FreeDetailActivity.class);
		//传递店铺对象
		intent.putExtra("store", storeList.get(position));
		startActivity(intent);
	}
	class ReverseSort implements Comparator {
		public int compare(Object o1, Object o2) {
			Store rp1 = (Store) o1;
			Store rp2 = (Store) o2;
			// Negates the comparison of the two getFar values, so stores are ordered from the
			// largest distance to the smallest.
			return -rp1.getFar().compareTo(rp2.getFar());
		}
	}
}
