/*
 * Stand-in for the Baidu location SDK: the options of a LocationClient. The device's last
 * known position is reported whatever they say, so they are only kept.
 */
package com.baidu.location;

/**
 * @ClassName: LocationClientOption
 * @Description: 定位参数
 */
public class LocationClientOption {

	/** 网络优先 */
	public static final int NetWorkFirst = 2;

	private boolean openGps;
	private boolean isNeedAddress;
	private String coorType;
	private int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
