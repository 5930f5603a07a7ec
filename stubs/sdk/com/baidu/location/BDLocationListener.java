/*
 * Stand-in for the Baidu location SDK: the callback that receives a position.
 */
package com.baidu.location;

/**
 * @ClassName: BDLocationListener
 * @Description: 定位结果监听器
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
