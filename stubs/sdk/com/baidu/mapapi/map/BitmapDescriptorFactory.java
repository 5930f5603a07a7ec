/*
 * Stand-in for the Baidu map SDK: makes marker pictures from drawable resources.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: BitmapDescriptorFactory
 * @Description: 由资源id生成标注图标
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
