/*
 * Stand-in for the Baidu map SDK: the map is a renderer. MapView is a plain View holding one
 * BaiduMap; it draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * @ClassName: MapView
 * @Description: 地图控件（不绘制地图）
 */
public class MapView extends View {

	private BaiduMap map = new BaiduMap();
	private boolean zoomControls = true;
	private boolean scaleControl = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}
}
