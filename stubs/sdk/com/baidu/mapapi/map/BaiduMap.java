/*
 * Stand-in for the Baidu map SDK: the map is a renderer. This one draws nothing; it keeps the
 * map type, the state and the overlays it is given.
 */
package com.baidu.mapapi.map;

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
	private MapStatus mapStatus;
	private List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}
}
