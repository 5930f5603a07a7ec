/*
 * Stand-in for the Baidu location SDK: one position, read from an android.location.Location;
 * the address parts come from that Location's extras (keys "province", "city", "district").
 */
package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

/**
 * @ClassName: BDLocation
 * @Description: 定位结果：经纬度及省、市、区
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Province, city and district come only from these extras and stay null without them,
		// whereas the Baidu SDK looks the address up itself.
		Bundle extras = location.getExtras();
		if (extras != null) {
			province = extras.getString("province");
			city = extras.getString("city");
			district = extras.getString("district");
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
