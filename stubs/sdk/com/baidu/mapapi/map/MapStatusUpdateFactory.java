/*
 * Stand-in for the Baidu map SDK: makes map state updates.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: MapStatusUpdateFactory
 * @Description: 生成地图状态更新
 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
