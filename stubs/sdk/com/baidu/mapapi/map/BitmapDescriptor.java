/*
 * Stand-in for the Baidu map SDK: the picture of a marker, named by its drawable resource.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: BitmapDescriptor
 * @Description: 标注图标
 */
public class BitmapDescriptor {

	private int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
