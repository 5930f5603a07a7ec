/*
 * Stand-in for the Baidu map SDK: a change of the map's state, handed to BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: MapStatusUpdate
 * @Description: 地图状态的更新
 */
public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
