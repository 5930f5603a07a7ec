/*
 * Stand-in for the Baidu map SDK: the map engine manager, with nothing to set up here.
 */
package com.baidu.mapapi;

/**
 * @ClassName: BMapManager
 * @Description: 地图引擎管理（此处无需准备）
 */
public class BMapManager {

	public static void init() {
	}
}
