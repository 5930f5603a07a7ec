/*
 * Stand-in for the Baidu map SDK: the map's state, its centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * @ClassName: MapStatus
 * @Description: 地图状态：中心点和缩放级别
 */
public class MapStatus {

	/**
	 * Package-private here, whereas the Baidu SDK makes target and zoom public.
	 */
	final LatLng target;
	final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * @ClassName: Builder
	 * @Description: 构造地图状态
	 */
	public static class Builder {

		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
