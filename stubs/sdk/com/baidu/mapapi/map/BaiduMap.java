/*
 * Stand-in for the Baidu map SDK: the map is a renderer. This one keeps the map type, the state
 * and the overlays it is given, and has its MapView drawn again when they change.
 */
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BaiduMap
 * @Description: 地图控制器：保存地图类型、状态和覆盖物
 */
public class BaiduMap {

	/** 普通地图 */
	public static final int MAP_TYPE_NORMAL = 1;

	private int mapType = MAP_TYPE_NORMAL;
	MapStatus mapStatus;
	List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private View view;

	BaiduMap(View view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
		view.postInvalidate();
	}

	/**
	 * Returns nothing here, whereas the Baidu SDK returns the added Overlay so that it can be
	 * removed later.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.postInvalidate();
	}
}
