/*
 * Stand-in for the Baidu map SDK: a marker overlay, its position and picture.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: MarkerOptions
 * @Description: 标注覆盖物参数：位置和图标
 */
public class MarkerOptions extends OverlayOptions {

	LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
