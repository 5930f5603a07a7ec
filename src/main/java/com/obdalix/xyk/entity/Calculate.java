/*
 * Serializable data holder for one store recommendation post: store id, name and icon bytes, a
 * title, read count and publish time as strings, the main image as bytes plus a path, body text,
 * extra photos and an icon URL. Every accessor passes the same reference in and out, so byte
 * arrays and the photo list stay shared with whoever set them.
 */
package com.obdalix.xyk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 	计算推荐的实体类
 *
 */
public class Calculate  implements Serializable{
	/**
	 * Record id, distinct from storeId; it is 0 until set.
	 */
	private int id;
	/**
	 * 	storeId 商店id
	 */
	private int  storeId;
/**
 * 	store_icon 商店头像
 */
	private byte[] store_icon;
	/**
	 * 	titile 标题
	 */
	private String titile;
	/**
	 * store_name 店名
	 */
	private String store_name;
	/** 
	 * read_num  阅读数
	 */
	private String read_num;
	/**
	 * 	update_time 发布时间
	 */
	private String update_time;
/**
 * 	pic_adv 推荐主图
 */
	private byte [] pic_adv;
	/**
	 * detail 推荐内容
	 */
	private String detail;
	/**
	 * 	advPath 图片路径
	 */
	private String advPath;
	
	/**
	 * pics 其它图片 
	 */
	private List<PhotoEntiy> pics;
	
	
/**
 * 	icon 图片url
 */
private String  icon;
	
	

	public String getIcon() {
	return icon;
}
public void setIcon(String icon) {
	this.icon = icon;
}
	public String getAdvPath() {
		return advPath;
	}
	public void setAdvPath(String advPath) {
		this.advPath = advPath;
	}
	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public byte[] getStore_icon() {
		return store_icon;
	}
	public void setStore_icon(byte[] store_icon) {
		this.store_icon = store_icon;
	}
	/**
	 * The accessor names keep the titile spelling, so JavaBean-style mapping exposes the property
	 * as titile.
	 */
	public String getTitile() {
		return titile;
	}
	public void setTitile(String titile) {
		this.titile = titile;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	/**
	 * The read count is held as text, so sorting or arithmetic on it needs parsing first.
	 */
	public String getRead_num() {
		return read_num;
	}
	public void setRead_num(String read_num) {
		this.read_num = read_num;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public byte[] getPic_adv() {
		return pic_adv;
	}
	public void setPic_adv(byte[] pic_adv) {
		this.pic_adv = pic_adv;
	}
	/**
	 * Returns null until setPics is called, because no empty list is created by default.
	 */
	public List<PhotoEntiy> getPics() {
		return pics;
	}
	public void setPics(List<PhotoEntiy> pics) {
		this.pics = pics;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	

}
