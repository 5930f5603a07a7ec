/*
 * Stand-in for the Baidu map SDK: the map is a renderer with nothing to set up here.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * @ClassName: SDKInitializer
 * @Description: 地图SDK初始化（此处无需准备）
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
