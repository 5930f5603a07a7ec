/*
 * Serializable data holder for one voucher, which lets it travel in Intent extras or a Bundle. It
 * carries the owning store's id, name, phone, address and icon, plus the face value, sale price,
 * remaining and sold counts, validity dates, description, state and minimum spend. All members are
 * plain getters and setters. getLimite is a second reader of the minimum-spend field.
 */
package com.obdalix.xyk.entity;

import java.io.Serializable;

/**
 * @ClassName: Chit
 * @Description: 代金券信息实体类
 */
public class Chit implements Serializable {

	private int id;

	private int storeId;

	private String store_name;

	/**
	 * Face value is a double, while the sale price below is a String.
	 */
	private double face_value;// 面值

	private String start_time;// 开始时间

	private String end_time;// 截止时间

	/**
	 * Price and the two counts are held as strings, so they must be parsed before any arithmetic
	 * or comparison.
	 */
	private String value;// 售价

	private String total;// 剩余份数

	private String sale_number;// 已售份数

	private String store_tel;

	private String store_address;

	private String icon;

	private String explain;// 说明

	/**
	 * The setter accepts any int; nothing here restricts it to 0 or 1.
	 */
	private int state;// 0已过期，1有效

	private double downConsume;// 最低消费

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

	public double getFace_value() {
		return face_value;
	}

	public void setFace_value(double face_value) {
		this.face_value = face_value;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSale_number() {
		return sale_number;
	}

	public void setSale_number(String sale_number) {
		this.sale_number = sale_number;
	}

	public String getStore_tel() {
		return store_tel;
	}

	public void setStore_tel(String store_tel) {
		this.store_tel = store_tel;
	}

	public String getStore_address() {
		return store_address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getDownConsume() {
		return downConsume;
	}

	public void setDownConsume(double downConsume) {
		this.downConsume = downConsume;
	}

	/** 满多少元可以使用，即最低消费 */
	public double getLimite() {
		// This reads the same field as getDownConsume, so setDownConsume changes both results.
		return downConsume;
	}
}
