/*
 * Stand-in for the Baidu location SDK: location is a device. Each start() reports the last
 * known position of Android's LocationManager (GPS provider, else network provider) once to
 * the listeners registered by then, posted on the main thread. With no known position it
 * reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LocationClient
 * @Description: 定位客户端：start()后把设备最近一次的位置交给已注册的监听器
 */
public class LocationClient {

	private Context context;
	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				// Only the device's last known fix is reported, once, with no fresh location
				// request, unlike the Baidu client, which locates through its own service.
				Location last = lastKnownLocation();
				if (last == null) {
					return;
				}
				BDLocation location = new BDLocation(last);
				List<BDLocationListener> current = new ArrayList<BDLocationListener>(listeners);
				for (BDLocationListener listener : current) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
