/*
 * Stand-in for the Baidu map SDK: a marker on the map. The app only declares a field of this type.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: Marker
 * @Description: 地图标注（仅作字段类型）
 */
public class Marker {
}
