/*
 * Stand-in for the Baidu map SDK: the great-circle (haversine) distance between two points.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: DistanceUtil
 * @Description: 计算两点间的距离（单位：米）
 */
public class DistanceUtil {

	private static final double EARTH_RADIUS = 6378137.0;

	public static double getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
