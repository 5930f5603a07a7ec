/*
 * Stand-in for the Baidu map SDK: a polyline overlay, its width, colour and points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * @ClassName: PolylineOptions
 * @Description: 折线覆盖物参数：宽度、颜色和各点
 */
public class PolylineOptions extends OverlayOptions {

	int width;
	int color;
	List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		// No check here, whereas the Baidu SDK rejects null or fewer than two points.
		this.points = points;
		return this;
	}
}
