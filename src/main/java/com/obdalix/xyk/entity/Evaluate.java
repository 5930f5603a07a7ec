/*
 * A serializable bean for one order that is waiting for a review or already has one. It carries
 * the store it came from (id, name, icon), a date kept as text, the order number, the review
 * status, the kind of order, three float scores and the comment text. It has no behaviour beyond
 * getters and setters. The property names keep their snake_case spelling, so the accessors do too,
 * for example getStore_name and setTechnology_score.
 */
package com.obdalix.xyk.entity;

import java.io.Serializable;

/**
 * @ClassName: Evaluate
 * @Description: 待评价或已评价的订单实体类
 */
public class Evaluate implements Serializable {

	private int id;

	private int storeId;

	private String store_name;

	private String icon;

	/**
	 * The date is held as a String rather than a Date, so any formatting or parsing is left to
	 * whoever sets it.
	 */
	private String date;

	/**
	 * Nothing ties the status to the scores or the comment, so an object marked 1 may still hold
	 * the default zero scores.
	 */
	private int status;// 0未评价，1已评价

	private String orderNumber;

	private int type;// 1服务项目，2预约订单

	/**
	 * The scores have no range check here, and a newly built object holds 0 for each until it is
	 * set.
	 */
	private float technology_score;// 技术评分

	private float attitude_score;// 态度评分

	private float environment_score;// 环境评分

	private String comment;// 评价内容，"--"为空

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getTechnology_score() {
		return technology_score;
	}

	public void setTechnology_score(float technology_score) {
		this.technology_score = technology_score;
	}

	public float getAttitude_score() {
		return attitude_score;
	}

	public void setAttitude_score(float attitude_score) {
		this.attitude_score = attitude_score;
	}

	public float getEnvironment_score() {
		return environment_score;
	}

	public void setEnvironment_score(float environment_score) {
		this.environment_score = environment_score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
