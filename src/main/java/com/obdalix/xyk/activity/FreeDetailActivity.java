/*
 * Shows one store taken from the launching Intent: its name, phone, address, score and rating, a
 * marker at the store on an embedded Baidu map, and the user's distance from the store once a
 * location fix arrives. A background thread fetches the store's display image and its service
 * list, decrypts the service rows and posts SERVICE to the handler. The handler then builds the
 * list adapter and sets the image on the main thread. Every step reads the store field, so it must
 * be set before ininView runs. The lifecycle callbacks forward to the map view and stop both
 * location clients.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdalix.xyk.adapter.ServiceItemAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.connection.FreeConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.ServiceItem;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.manager.ExitApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费洗车活动详情
 */
public class FreeDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
	
	/**
	 * Message code the loader thread posts once serviceList is filled; the handler reacts to no
	 * other code.
	 */
	protected static final int SERVICE = 12;
	private ListView service_item;
	private LinearLayout ll_addr;
	private double latitude;
	private double longitude;
	private TextView distance,address;
	private LinearLayout go_detail;
	private LocationClient locationClient;
	private RatingBar ratingBar;
	private ImageView ticket;
	private boolean hasTicket = false;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ImageView adv;
	
	private LocationClient mLocationClient;
	
	private MapView mapView;
	
	protected static final int ICON = 20;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	/**
	 * Registered on mLocationClient in showMap; on every fix it recentres the map on the store at
	 * zoom 15, whatever position the fix reports.
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			LatLng cenpt = new LatLng(store.getLatitude(),store.getLongitude());
			// 定义地图状态，设置缩放级别
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15).build();
			//定义MapStatusUpadteFactory
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			
			
		}
	};
	private int choosedId = -1;
	/**
	 * Static list, recreated in ininView, filled by the worker thread, then handed to the adapter
	 * in the handler.
	 */
	public static List<ServiceItem> serviceList;
	
	private ServiceItemAdapter adapter;
	private Store store;
	private TextView store_name;
	private TextView tel;
	private TextView score;
	private TextView integral;
	
	private Thread thread;
	
	private Handler handler = new Handler(){

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVICE:
				//服务项目列表初始化
				//通过ServiceItemAdapter将数据填充到控件中
				adapter = new ServiceItemAdapter(serviceList,FreeDetailActivity.this,store);
				// Measures each row unconstrained and sums the heights, then adds one divider
				// between each pair of rows, so the ListView is tall enough to show every row;
				// three 100px rows with 2px dividers give 300 + 2*2 = 304.
				int totalHeight=0;
				for (int i = 0; i < adapter.getCount(); i++) {
					View list_item = adapter.getView(i, null, service_item);
					list_item.measure(0, 0);
					totalHeight += list_item.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = service_item.getLayoutParams();
				params.height = totalHeight
						+ (service_item.getDividerHeight() * (adapter.getCount() - 1));
				service_item.setLayoutParams(params);
				service_item.setAdapter(adapter);
				// showImage was assigned by the worker before it posted SERVICE, so it is read
				// here after that write.
				adv.setBackground(new BitmapDrawable(showImage));
				break;
			}
		}
		
	};
	private Map<String,Integer> services;
	
	private DESUtil des;
	
	private Bitmap showImage;
	private Bitmap storePhoto;
	private String serviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化地图SDK
		SDKInitializer.initialize(getApplicationContext());
		BMapManager.init();
		setContentView(R.layout.activity_free_detail);
		options = new DisplayImageOptions.Builder()//
		.cacheInMemory(true)//
		.cacheOnDisc(true)//
		.imageScaleType(ImageScaleType.NONE)//
		.bitmapConfig(Bitmap.Config.RGB_565)//
		.showImageOnLoading(R.drawable.blank)//
		.showImageForEmptyUri(R.drawable.blank)//
		.showImageOnFail(R.drawable.blank)//
		.build();// 构建完成
		// Every later step dereferences store, so the launching Intent must carry a Store under
		// the "store" extra.
		store = (Store) getIntent().getSerializableExtra("store");
		initTitleBar(R.drawable.icon_back, "免费洗车", -1, this);
		ininView();
		ExitApplication.getInstance().addActivity(this);
		
	}

	@SuppressLint("NewApi")
	private void ininView() {
		ll_addr = (LinearLayout) findViewById(R.id.ll_addr);
		ll_addr.setOnClickListener(this);
		adv = (ImageView) findViewById(R.id.adv);
		// Uses the options built in onCreate: the blank drawable shows while loading, for an empty
		// URI and on failure, and results are cached in memory and on disk.
		imageLoader.displayImage("http://203.0.113.10:8080/album"+store.getIcon(), adv, options);
		hasTicket  = true;
			ticket = (ImageView) findViewById(R.id.ticket);
			ticket.setVisibility(View.GONE);
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(store.getStoreName());
		tel = (TextView) findViewById(R.id.tel);
		// "--" is treated as no principal phone, so the store's general number is shown instead.
		if("--".equals(store.getPrincipalPhone())){
			tel.setText(store.getTel());
		}else{
			tel.setText(store.getPrincipalPhone());
		}
		address = (TextView) findViewById(R.id.address);
		address.setText(store.getAddress());
		score = (TextView) findViewById(R.id.score);
		// Always two decimals, so a score of 4.5 shows as "4.50分".
		DecimalFormat df = new DecimalFormat("0.00");
		score.setText(df.format(store.getScore())+"分");
		serviceList = new ArrayList<ServiceItem>();
		services = new HashMap<String, Integer>();
		service_item = (ListView) findViewById(R.id.service_item);
		go_detail = (LinearLayout) findViewById(R.id.go_detail);
		go_detail.setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setRating((float) store.getScore());
		//显示地图
		showMap();
		getLocation();
		ImageView back = (ImageView) findViewById(R.id.titilebar_left);
		back.setOnClickListener(this);
		
		// Network calls run off the main thread. Any exception from the fetch, JSON parsing or
		// decryption is only printed, and no message is posted, so the list stays empty. Only
		// state "1" carries rows: an encrypted string that decrypts to a JSON array of objects
		// with id, integral and name.
		thread=new Thread() {
			
			@Override
			public void run() {
				try {
					showImage = CalculateConnection.getStorePhoto("/store/"+store.getId()+"/"+store.getShowImag());
					String json = FreeConnection.findServices(store.getId());
					JSONObject jsonObject = new JSONObject(json);
					String favora = jsonObject.getString("favora");
					String state = jsonObject.getString("state");
					if ("1".equals(state)) {
						String rows = jsonObject.getString("rows");
						des = DesAndBase64.getDes();
						rows = des.decrypt(rows);
						JSONArray array = new JSONArray(rows);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							ServiceItem serviceItem = new ServiceItem();
							serviceItem.setId(object.getInt("id"));
							serviceItem.setIntegral(object.getInt("integral"));
							serviceItem.setName(object.getString("name"));
							serviceList.add(serviceItem);
						}
						// Posted only after every item is added, so the handler sees the complete
						// list.
						Message msg = handler.obtainMessage();
						msg.what = SERVICE;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_addr:
			Intent intent = new Intent(this, MapViewActivity.class);
			// These are 0.0 until the first location fix has arrived.
			intent.putExtra("my_latitude", latitude);
			intent.putExtra("my_longitude", longitude);
			intent.putExtra("store_latitude", store.getLatitude());
			intent.putExtra("store_longitude", store.getLongitude());
			startActivity(intent);
			break;
		case R.id.go_detail:
			//跳转门店评价详情界面
			Intent intent_asess = new Intent(FreeDetailActivity.this, AssessForStoreActivity.class);
			intent_asess.putExtra("storeId", store.getId());
			intent_asess.putExtra("sum", store.getScore());
			startActivity(intent_asess);
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onDownPullRefresh() {
	}

	@Override
	public void onLoadingMore() {
	}
	
	/**
	 * Requests GPS, bd09ll coordinates and network-first positioning. On each fix, the listener
	 * stores the user's position and shows the straight-line distance to the store. From 1000 m up
	 * it is shown in km, rounded half-up to two decimals, so 2345.678 m becomes 2.35km. Below 1000
	 * m it stays in metres, so 876.544 becomes 876.54m.
	 */
	private void getLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					
					// Looked up again on every fix; the callback is the only place distance is
					// assigned.
					distance = (TextView) findViewById(R.id.distance);
					LatLng lat_start = new LatLng(latitude, longitude);
					LatLng lat_end = new LatLng(store.getLatitude(), store.getLongitude());
					double far = DistanceUtil.getDistance(lat_start, lat_end);
					if (far >= 1000) {
						double df = new BigDecimal(far / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						distance.setText("距" + df + "km");
					} else {
						double df = new BigDecimal(far).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						distance.setText("距" + df + "m");
					}
				}
			}
		});
		locationClient.start();
	}

	@Override
	protected void onPause() {
		// The map view must receive the activity's pause and resume so it can suspend and restart
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both location clients are stopped so no callback touches views after destruction.
		locationClient.stop();
		mLocationClient.stop();
		mMapView.onDestroy();
		try {
			
			// Interrupting only sets the thread's flag; run never checks it, so a fetch already in
			// progress still finishes.
			thread.interrupt();
			thread=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	
	/**
	 * Drops the store marker and starts the client whose listener centres the map; the marker icon
	 * comes from the btn_map drawable.
	 */
	private void showMap() {
		//初始化定位服务
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.start();
		//注册监听方法
		mLocationClient.registerLocationListener(mBDLocationListener);
		
		//获取地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		LatLng point = new LatLng(store.getLatitude(), store.getLongitude());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.btn_map);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
		
	}
	
}
