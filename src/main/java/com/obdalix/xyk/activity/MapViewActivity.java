/*
 * Shows a Baidu map with two markers, the user's position and a store's position, joined by a
 * straight line, and keeps the camera centred on the user. onCreate initialises the SDK and reads
 * the four coordinates from the launching Intent into fields. showMap then builds the overlays
 * from those fields and starts a LocationClient whose listener recentres the map on each fix. The
 * MapView is told of pause, resume and destroy, and onDestroy also stops the client that showMap
 * started.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdalix.xyk.manager.ExitApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends Activity{
	

	private MapView mMapView;  
	private BaiduMap mBaiduMap;  
	private RoutePlanSearch mSearch; 
	private Marker myLocationMarker;
	private double my_latitude;
	private double my_longitude;
	private double store_latitude;
	private double store_longitude;
	/**
	 * Started in showMap and stopped in onDestroy; its callbacks arrive through
	 * mBDLocationListener.
	 */
	private LocationClient mLocationClient;
	private BMapManager mMapManager = null;


	  
	private Context mContext;	  

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	    //在使用SDK各组件之前初始化context信息，传入ApplicationContext  
	    //注意该方法要再setContentView方法之前实现  
	    SDKInitializer.initialize(getApplicationContext());  
	    setContentView(R.layout.activity_map_view); 
	    
	    // 将本Activity添加到管理类中
 		ExitApplication.getInstance().addActivity(this);
 		
 		Intent intent =getIntent();
 		// A missing extra falls back to 0.0, so a caller that omits a coordinate gets a marker at
 		// latitude or longitude zero rather than an error.
 		my_latitude = intent.getDoubleExtra("my_latitude", 0.0);
 		my_longitude= intent.getDoubleExtra("my_longitude", 0.0);
 		
 		store_latitude= intent.getDoubleExtra("store_latitude", 0.0);
 		store_longitude= intent.getDoubleExtra("store_longitude", 0.0);

	    // Must follow the extras reads above, since showMap builds its LatLng points from these
	    // four fields.
	    showMap();
	}  
	
	private void showMap()
	{
		

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.start();
		// The listener uses mBaiduMap, which is assigned further down in this method.
		mLocationClient.registerLocationListener(mBDLocationListener);
		
		
	    mMapView = (MapView) findViewById(R.id.bmapView);
	    mMapView.showZoomControls(false);
	    mMapView.showScaleControl(false);
	    mBaiduMap = mMapView.getMap();  
	    // 普通地图
	    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	    
	    LatLng point = new LatLng(my_latitude, my_longitude);
	    LatLng point1 = new LatLng(store_latitude, store_longitude);
	    
	    // 构建Marker图标
	    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.btn_map);
	    // 构建MarkerOption，用于在地图上添加Marker
	    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
	    // 构建MarkerOption，用于在地图上添加Marker  
	    OverlayOptions option1 = new MarkerOptions().position(point1).icon(bitmap);  
	  
	      // 折线的两个端点：用户位置和店铺位置
	      List<LatLng> points = new ArrayList<LatLng>();
	      points.add(point);  
	      points.add(point1); 
	  
	      // 构建连接两点的折线
	      OverlayOptions ooPolyline = new PolylineOptions().width(10)  
	                .color(0xAAFF0000).points(points);  
	      mBaiduMap.addOverlay(ooPolyline);
	            
	      //在地图上添加Marker，并显示 
	      mBaiduMap.addOverlay(option); 
	      mBaiduMap.addOverlay(option1);
	        
	      // 再次添加折线
	      mBaiduMap.addOverlay(ooPolyline);
	    
	}
	// 定位监听器：以传入的用户位置为地图中心
		BDLocationListener mBDLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The received location is not used: every fix recentres on the coordinates passed
				// in through the Intent, at zoom level 15, so the view stays on the same spot.
				LatLng cenpt = new LatLng(my_latitude,my_longitude);
				  //修改地图中心的状态及位置
			    MapStatus mMapStatus = new MapStatus.Builder()
			            .target(cenpt)
			            .zoom((float) 15.0)
			            .build();
			    //设置地图显示的中心点                
			    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);        
			    mBaiduMap.setMapStatus(mMapStatusUpdate);
			    
			}
		};

	@Override
	protected void onPause() {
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
		// Stops location updates before tearing down the map view they act on.
		mLocationClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

}
