/*
 * Stand-in for the Baidu map SDK: what describes one overlay given to BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

/**
 * @ClassName: OverlayOptions
 * @Description: 覆盖物参数
 */
public abstract class OverlayOptions {
}
