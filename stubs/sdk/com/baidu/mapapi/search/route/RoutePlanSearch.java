/*
 * Stand-in for the Baidu map SDK: route planning. The app only declares a field of this type.
 */
package com.baidu.mapapi.search.route;

/**
 * @ClassName: RoutePlanSearch
 * @Description: 路线规划（仅作字段类型）
 */
public class RoutePlanSearch {
}
