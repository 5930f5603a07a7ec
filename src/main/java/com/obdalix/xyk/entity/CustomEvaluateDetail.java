/*
 * Plain holder for one customer review: the reviewer's name, the review text, technique,
 * environment and attitude scores as doubles, a time string and the store's reply.
 */
package com.obdalix.xyk.entity;

public class CustomEvaluateDetail {
	private String name ;//客户名称
	private String description ;
	/**
	 * The scores are primitive doubles that default to 0.0, so an unset score cannot be told apart
	 * from a real zero.
	 */
	private double score_tech ;//技术评分
	private double score_env;//环境评分
	private double score_att ;//态度评分
	/**
	 * The time is plain text; nothing here parses it or checks its format.
	 */
	private String time ;
	private String store_reply;//商家回复

	public String getStore_reply() {
		return store_reply;
	}
	public void setStore_reply(String store_reply) {
		this.store_reply = store_reply;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getScore_tech() {
		return score_tech;
	}
	public void setScore_tech(double score_tech) {
		this.score_tech = score_tech;
	}
	public double getScore_env() {
		return score_env;
	}
	public void setScore_env(double score_env) {
		this.score_env = score_env;
	}
	public double getScore_att() {
		return score_att;
	}
	public void setScore_att(double score_att) {
		this.score_att = score_att;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Lists every field except store_reply, so the reply never appears in this text.
	 */
	@Override
	public String toString() {
		return "CustomEvaluateDetail [name=" + name + ", description="
				+ description + ", score_tech=" + score_tech + ", score_env="
				+ score_env + ", score_att=" + score_att + ", time=" + time
				+ "]";
	}
	
	


	
	
}
