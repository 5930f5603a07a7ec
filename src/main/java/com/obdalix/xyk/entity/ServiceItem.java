/*
 * A plain bean for one service a store sells for points: its id, its name and its whole-number
 * point cost, with getters and setters and no other logic.
 */
package com.obdalix.xyk.entity;

/**
 * @ClassName: ServiceItem
 * @Description: 门店可用积分购买的服务项目实体类
 */
public class ServiceItem {

	private int id;

	private String name;

	private int integral;// 所需积分

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
}
