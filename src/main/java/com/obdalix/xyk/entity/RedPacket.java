/*
 * A bean for a red packet and the record of claiming it: store name, content text, claim time,
 * points won and a gxd value. Unlike the other entities, it is not Serializable.
 */
package com.obdalix.xyk.entity;

import java.util.Date;

/**
 * @ClassName: RedPacket
 * @Description: 红包信息及领取记录实体类
 */
public class RedPacket {

	private String store_name;

	private String content;

	private Date time;// 领取时间

	private double score;// 积分，-1为网络错误，-2为已抢完

	private int gxd;

	public RedPacket() {
	}

	/**
	 * This is the only way to set time, since there is no setter; objects made with the
	 * no-argument constructor keep a null time.
	 */
	public RedPacket(String store_name, Date time, double score) {
		this.store_name = store_name;
		this.time = time;
		this.score = score;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getGxd() {
		return gxd;
	}

	public void setGxd(int gxd) {
		this.gxd = gxd;
	}
}
