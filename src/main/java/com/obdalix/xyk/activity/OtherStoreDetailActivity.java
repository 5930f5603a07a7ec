/*
 * Shows the details of a store passed in through the launching Intent. Name, phone, address,
 * collect count and cover image are filled in at once from that object. A background thread then
 * fetches the full store record and posts FRESH; the handler adds its photos to the grid and
 * enables the collect toggle. Two location clients run side by side: one centres the map and marks
 * each fix, the other computes the distance to the store and keeps the coordinates handed to the
 * navigation map. Collect and uncollect requests run on their own threads and update the icon back
 * on the UI thread.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.OtherStoreGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OtherStoreDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Same list instance the grid adapter holds; it starts empty and grows only when FRESH
	 * arrives, so the grid shows nothing until the full record loads.
	 */
	private List<PhotoEntiy> photos;
	/** 自定义表格控件 */
	private MyGridView service_gridView;
	private MapView mMapView;
	/** 百度地图操作类 */
	private BaiduMap mBaiduMap;
	/** 定位类 */
	private LocationClient mLocationClient;
	/**
	 * Second client, used only for the distance label and the coordinates passed on by the jump
	 * row; mLocationClient drives the map instead.
	 */
	private LocationClient locationClient;
	/**
	 * Both stay 0.0 until this client delivers its first non-null fix.
	 */
	private double latitude;// 纬度
	private double longitude;// 经度
	private boolean hasChit = false;
	private TextView distance;
	private OtherStoreGridViewAdapter osgv_adapter;
	/** 门店显示图 */
	private ImageView show_store;
	/** 优惠券 */
	private ImageView iv_quan;
	private ImageView iv_fan;
	/** 收藏小图标 */
	private ImageView iv_collection;
	/** 收藏数量 */
	private TextView collection_number;
	/** 门店名字 */
	private TextView store_name;
	/** 店家电话 */
	private TextView tel;
	/** 店家地址 */
	private TextView address;
	/** 导航 */
	private LinearLayout jump;
	/** 优惠券按钮 */
	private LinearLayout chits;
	/** 通过Intent传入的门店数据 */
	private Store otherStore;
	/** 从服务器端获取的全部门店数据 */
	private Store store;
	/** 加载门店数据及收藏操作的线程 */
	private Thread thread, thread2, thread3;
	/** 是否被收藏 */
	private Boolean isCollection = false;
	/** 数据是否从服务器全部获取到 */
	private Boolean clickable = false;
	/**
	 * Message codes 0, 1, 3, 4 and 5 are distinct, so each selects exactly one branch of the
	 * handler's switch.
	 */
	protected static final int FRESH = 5;
	/** 收藏 */
	private static final int SET_COLLECT = 1;
	/** 取消收藏 */
	private static final int CANLE_COLLECT = 0;
	/** 已收藏 */
	protected static final int HAS_COLLECT = 3;
	/** 未收藏 */
	protected static final int NOT_COOLECT = 4;
	// 图片加载工具
	private ImageLoader imageLoader = ImageLoader.getInstance();
	//图片显示相关配置
		DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK is initialised before setContentView because the inflated layout contains
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_store_detail);
		
		// Must run before initView, whose displayImage call needs an initialised loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// The same blank drawable covers loading, an empty URI and failure; RGB_565 stores two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank)
		.build();
		
		// Read before initView, which dereferences otherStore straight away to fill the header
		// views.
		otherStore = (Store) getIntent().getSerializableExtra("otherStore");
		initTitleBar(R.drawable.icon_back, "", -1, this);
		initView();
		ExitApplication.getInstance().addActivity(this);

		// The lookup runs off the UI thread; store is written here and read only in the FRESH
		// branch, which runs after this message is queued. If findStore throws, nothing is posted,
		// so clickable stays false and collect taps are ignored.
		thread = new Thread() {
			public void run() {
				try {
					store = AppointmentConnection.findStore(
							otherStore.getId(), OtherStoreDetailActivity.this);
					Message msg = handler.obtainMessage();
					msg.what = FRESH;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// 初始化表格控件
		service_gridView = (MyGridView) findViewById(R.id.service_gridView);
		show_store = (ImageView) findViewById(R.id.show_store);
		// The cover URL is a fixed server prefix joined with the store's icon path.
		imageLoader.displayImage("http://203.0.113.10:8080/album"+otherStore.getIcon(), show_store, options);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		// isCollection is still false at this point, so the icon starts as the not-collected image
		// until FRESH reports otherwise.
		if (isCollection) {
			iv_collection.setImageResource(R.drawable.icon_shoucang);
		} else {
			iv_collection.setImageResource(R.drawable.icon_shoucang1);
		}
		iv_collection.setOnClickListener(this);
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(otherStore.getStoreName());
		collection_number = (TextView) findViewById(R.id.collection_number);
		collection_number.setText(otherStore.getCollectNumber() + "");
		tel = (TextView) findViewById(R.id.tel);
		// A principal phone of "--" means none is set, and the store's general number is shown
		// instead.
		if ("--".equals(otherStore.getPrincipalPhone())) {

			tel.setText(otherStore.getTel());
		} else {
			tel.setText(otherStore.getPrincipalPhone());
		}
		address = (TextView) findViewById(R.id.address);
		address.setText(otherStore.getAddress());
		address.setOnClickListener(this);
		jump = (LinearLayout) findViewById(R.id.jump);
		jump.setOnClickListener(this);
		findViewById(R.id.titilebar_left).setOnClickListener(this);

		photos = new ArrayList<PhotoEntiy>();

		// Because the adapter shares this list, addAll plus notifyDataSetChanged in FRESH is
		// enough to refresh the grid.
		osgv_adapter = new OtherStoreGridViewAdapter(this, photos);
		service_gridView.setAdapter(osgv_adapter);
		service_gridView.setOnItemClickListener(this);
		// 获取地理位置的控件
		getLocation();
		// 显示地图的控件
		showMap();
	}

	private void showMap() {
		// 定位服务的客户端
		mLocationClient = new LocationClient(getApplicationContext());
		// This client runs with default options, unlike getLocation, which sets GPS, bd09ll
		// coordinates and network-first priority.
		mLocationClient.start();
		// 注册监听函数
		mLocationClient.registerLocationListener(mBDLocationListener);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);// 缩放控件
		mMapView.showScaleControl(false);// 比例尺

		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		// 普通模式
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	/**
	 * The marker and camera use the fix this client delivers. Each callback adds another marker.
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {
		// The camera target and the marker both come from the same fix, and the camera is reset to
		// zoom 15 on every callback.
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// 自己的地理位置在地图中显示的经纬度
			LatLng cenpt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			// 地图状态类
			MapStatus mMapStatus = new MapStatus.Builder()
			// 设置目标，前面自己的经纬度
					.target(cenpt)
					// 设置缩放级别
					.zoom(15).build();
			// 构建控制地图变化的类
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// 创建点对象
			LatLng point = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			// 标记所用的图片
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.btn_map);
			// 添加地图覆盖物的配置对象
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			// 在地图中添加覆盖物
			mBaiduMap.addOverlay(option);

		}
	};
	/**
	 * Created on the main thread by the field initialiser, so each branch may touch views.
	 * HAS_COLLECT and NOT_COOLECT only swap the icon; the count label is left as it is.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CANLE_COLLECT:
				iv_collection.setImageResource(R.drawable.icon_shoucang1);
				collection_number
						.setText((otherStore.getCollectNumber() - 1) + "");
				break;
			case SET_COLLECT:
				iv_collection.setImageResource(R.drawable.icon_shoucang);
				collection_number
						.setText((otherStore.getCollectNumber() + 1) + "");
				break;
			case HAS_COLLECT:
				iv_collection.setImageResource(R.drawable.icon_shoucang);
				break;
			case NOT_COOLECT:
				iv_collection.setImageResource(R.drawable.icon_shoucang1);
				break;
			case FRESH:
				// The server's collect flag goes into both isCollection and otherStore before
				// clickable is set, so the first tap already sees the server state.
				isCollection = store.isCollectByUser();
				photos.addAll(store.getStorePhotoEntiys());
				osgv_adapter.notifyDataSetChanged();
				clickable = true;
				// Only the collected icon needs setting, because the not-collected icon is already
				// in place from initView.
				if (isCollection) {
					iv_collection.setImageResource(R.drawable.icon_shoucang);
				}
				otherStore.setCollectByUser(isCollection);
				break;
			}
		};
	};

	private void getLocation() {

		// This client is built with the activity as its context, while showMap's client uses the
		// application context.
		locationClient = new LocationClient(this);

		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {

				// Null fixes are skipped, leaving the last coordinates and distance text in place.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					// Looked up again on each fix; the field holds the same view every time.
					distance = (TextView) findViewById(R.id.distance);
					/** 我和门店的经纬度转线性距离 */
					LatLng lat_start = new LatLng(latitude, longitude);
					LatLng lat_end = new LatLng(otherStore.getLatitude(),
							otherStore.getLongitude());
					double far = DistanceUtil
							.getDistance(lat_start, lat_end);
					// Distances from 1000 m are shown in km and smaller ones in m, both rounded
					// half-up to two decimals. For example, 1234.567 becomes 1.234567 and is shown
					// as "距1.23km"; 850.456 is shown as "距850.46m".
					if (far >= 1000) {
						BigDecimal b = new BigDecimal(far / 1000);
						double df = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						distance.setText("距" + df + "km");
					} else {

						BigDecimal b = new BigDecimal(far);
						double df = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue();
						distance.setText("距" + df + "m");
					}
				}
			}
		});
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_collection:
			// Ignored until FRESH has loaded the server's collect state.
			if (clickable) {
				// Which request is sent depends on otherStore's flag, which FRESH seeded from the
				// server and each successful request flips.
				if (otherStore.isCollectByUser()) {
					thread2 = new Thread() {
						@Override
						public void run() {
							try {
								boolean CanCleCollect = AppointmentConnection
										.cancleCollect(
												OtherStoreDetailActivity.this,
												otherStore.getId());
								// Only a true result changes anything; a false result or an
								// exception leaves the flag, icon and toast untouched.
								if (CanCleCollect) {
									otherStore.setCollectByUser(false);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isCollection = false;
											ToastUtil.show(
													OtherStoreDetailActivity.this,
													"取消收藏");
											Message msg = new Message();
											msg.what = NOT_COOLECT;
											// handleMessage is called directly instead of sending
											// the message, so the icon changes immediately inside
											// this UI-thread runnable.
											handler.handleMessage(msg);
										}
									});
								}
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e1) {

									e1.printStackTrace();
								}
							}
						}
					};
					thread2.start();
				} else {
					thread3 = new Thread() {
						@Override
						public void run() {
							try {
								boolean collectStore = AppointmentConnection
										.collectStore(
												OtherStoreDetailActivity.this,
												otherStore.getId());
								if (collectStore) {

									// Both flags are set on the worker thread before the UI update
									// is posted, so a following tap sends the cancel request.
									isCollection = true;
									otherStore.setCollectByUser(true);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.show(
													OtherStoreDetailActivity.this,
													"已收藏");
											Message msg = new Message();
											msg.what = HAS_COLLECT;
											handler.handleMessage(msg);
										}
									});
								}
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e1) {

									e1.printStackTrace();
								}
							}
						}
					};
					thread3.start();
				}
			}
			break;
		case R.id.jump:
			// Passes the latest coordinates from getLocation's client, which are 0.0 if no fix has
			// arrived yet, together with the store position from the Intent.
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("my_latitude", latitude);
			intent.putExtra("my_longitude", longitude);
			intent.putExtra("store_latitude",
					otherStore.getLatitude());
			intent.putExtra("store_longitude",
					otherStore.getLongitude());
			startActivity(intent);
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The MapView is paused before the activity, and resumed before it in onResume, as the map
		// SDK's lifecycle forwarding requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	protected void onDestroy() {
		// Both location clients are stopped here so that no further fixes reach listeners that
		// touch the map or the views after teardown.
		if (mLocationClient.isStarted() || mLocationClient != null) {
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		if (locationClient.isStarted() || locationClient != null) {
			locationClient.stop();
		}

		try {
			// Interrupting a thread stops a blocking call only if that call responds to
			// interruption; the fields are cleared afterwards so the threads can be collected.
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
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes photos directly, which works because the adapter renders that same list
		// in order.
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("url", photos.get(position)
				.getPhotoPath());
		startActivity(intent);
	}
}
