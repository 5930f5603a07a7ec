/*
 * Stand-in for the Baidu map SDK: the map is a renderer. MapView is a plain View holding one
 * BaiduMap; it draws no map, only each marker as a dot and each polyline as a line, around the
 * map's centre at one fixed scale. Paused, it draws only its ground; destroyed, it drops the map's
 * state and overlays.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: MapView
 * @Description: 地图控件（不绘制地图，只画标注的圆点和折线）
 */
public class MapView extends View {

	/** 固定比例：每度经纬度的 dp 数 */
	private static final float SCALE = 50000;

	private BaiduMap map = new BaiduMap(this);
	private boolean zoomControls = true;
	private boolean scaleControl = true;
	private boolean paused;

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

	/**
	 * Only kept: no zoom buttons or scale bar are ever drawn here, unlike the Baidu MapView.
	 */
	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}

	/** 界面恢复时恢复绘制 */
	public void onResume() {
		paused = false;
		invalidate();
	}

	/** 界面暂停时停止绘制 */
	public void onPause() {
		paused = true;
	}

	/** 界面销毁时释放地图：状态和覆盖物 */
	public void onDestroy() {
		map.mapStatus = null;
		map.overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E8E0);
		if (paused || map.mapStatus == null) {
			return;
		}
		float dp = getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (OverlayOptions o : map.overlays) {
			if (o instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) o;
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				for (int i = 1; i < line.points.size(); i++) {
					canvas.drawLine(x(line.points.get(i - 1), dp), y(line.points.get(i - 1), dp),
							x(line.points.get(i), dp), y(line.points.get(i), dp), paint);
				}
			}
		}
		// 标注画在折线之上
		paint.setColor(0xFF2060D0);
		for (OverlayOptions o : map.overlays) {
			if (o instanceof MarkerOptions) {
				LatLng p = ((MarkerOptions) o).position;
				canvas.drawCircle(x(p, dp), y(p, dp), 8 * dp, paint);
			}
		}
	}

	private float x(LatLng p, float dp) {
		// The status's zoom is ignored, so every zoom level draws at the same SCALE, whereas the
		// Baidu map scales with zoom.
		return getWidth() / 2 + (float) (p.longitude - map.mapStatus.target.longitude) * SCALE * dp;
	}

	private float y(LatLng p, float dp) {
		return getHeight() / 2 - (float) (p.latitude - map.mapStatus.target.latitude) * SCALE * dp;
	}
}
