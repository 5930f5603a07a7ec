/*
 * Serializable record of a service outlet: id, icon bytes and URL, name, collect count, an int
 * distance and a double far, coordinates, a service map, carousel images, address, phones, three
 * Float ratings, an overall score, queue, comment and coupon counts, and photo descriptions. Only
 * compareTo carries logic: it orders stores by far, ascending, so sorting a list of stores puts
 * the smallest far first. collectByUser is the only field given an explicit starting value.
 */
package com.obdalix.xyk.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 门店信息实体类
 */
public class Store implements Serializable,Comparable {

	private int id ;
	/**
	 * storeIcon
	 */
	private byte[] storeIcon;
	/**
	 * storeName
	 */
	private String storeName;
	/**
	 * collectNumber
	 */
	private int collectNumber;
	/**
	 * distance
	 */
	private int distance;
	/**
	 * services
	 */
	private Map<String, Integer> service_item;
	
	private double longitude;
	
	private double latitude;
	
	/**
	 * Starts false, so a store counts as not collected until setCollectByUser(true) is called.
	 */
	private boolean collectByUser = false;
	
	private String showImag;//站点的显示图片
	
	private int industry;//服务行业
	
	/**
	 * Null until set; the list holds raw image bytes, one array per carousel entry.
	 */
	private List<byte[]> service_imgList;//商店轮播
	
	private String address;//商店地址
	
	/**
	 * The three ratings are boxed Float and start null, unlike the primitive score, which starts
	 * at 0.0.
	 */
	private Float technology_score;// 技术评分
	
	private Float attitude_score;//态度评分
	
	private Float environment_score;//环境评分
	
	private String recommend;//推荐语
	
	private String tel;//电话号码
	
	private String principalPhone;//负责人电话
	
	private String icon;
	
	private int line_up;//排队数
	
	/**
	 * Only far drives compareTo; the int distance does not.
	 */
	private double far;
	
	private double score;//评论得分
	
	private int commentNum;//评论区评论数
	
	private int saleNumber; // 优惠券已抢数量
	
	/**
	 * 门店图片描述列表
	 */
	private List<PhotoEntiy> storePhotoEntiys;
	
	/**
	 * Boxes the primitive far into a Double, which lets compareTo use Double.compareTo; the result
	 * is never null.
	 */
	public Double getFar() {
		return far;
	}
	public void setFar(double far) {
		this.far = far;
	}
	public int getLine_up() {
		return line_up;
	}
	public void setLine_up(int line_up) {
		this.line_up = line_up;
	}
	public List<byte[]> getService_imgList() {
		return service_imgList;
	}
	public void setService_imgList(List<byte[]> service_imgList) {
		this.service_imgList = service_imgList;
	}
	public int getIndustry() {
		return industry;
	}
	public void setIndustry(int industry) {
		this.industry = industry;
	}
	public String getShowImag() {
		return showImag;
	}
	public void setShowImag(String showImag) {
		this.showImag = showImag;
	}
	public String getPrincipalPhone() {
		return principalPhone;
	}
	public void setPrincipalPhone(String principalPhone) {
		this.principalPhone = principalPhone;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isCollectByUser() {
		return collectByUser;
	}
	public void setCollectByUser(boolean collectByUser) {
		this.collectByUser = collectByUser;
	}
	public Float getTechnology_score() {
		return technology_score;
	}
	public void setTechnology_score(Float technology_score) {
		this.technology_score = technology_score;
	}
	public Float getAttitude_score() {
		return attitude_score;
	}
	public void setAttitude_score(Float attitude_score) {
		this.attitude_score = attitude_score;
	}
	public Float getEnvironment_score() {
		return environment_score;
	}
	public void setEnvironment_score(Float environment_score) {
		this.environment_score = environment_score;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	
	public int getSaleNumber() {
		return saleNumber;
	}
	public void setSaleNumber(int saleNumber) {
		this.saleNumber = saleNumber;
	}
	
	public Map<String, Integer> getService_item() {
		return service_item;
	}
	public void setService_item(Map<String, Integer> service_item) {
		this.service_item = service_item;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public byte[] getStoreIcon() {
		return storeIcon;
	}
	public void setStoreIcon(byte[] storeIcon) {
		this.storeIcon = storeIcon;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getCollectNumber() {
		return collectNumber;
	}
	public void setCollectNumber(int collectNumber) {
		this.collectNumber = collectNumber;
	}


	public double getLongitude() {
		return longitude;
	}
	/**
	 * These int overloads sit beside the double setters; an int argument picks this one and is
	 * widened, so the stored value is the same either way.
	 */
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	
	public List<PhotoEntiy> getStorePhotoEntiys() {
		return storePhotoEntiys;
	}
	public void setStorePhotoEntiys(List<PhotoEntiy> storePhotoEntiys) {
		this.storePhotoEntiys = storePhotoEntiys;
	}
	@Override
	public String toString() {
		// storeIcon prints as the array's default identity text rather than its bytes, and most
		// fields are left out.
		return "Store [storeIcon=" + storeIcon + ", storeName=" + storeName
				+ ", collectNumber=" + collectNumber
				+ ", imageDescription="
				+ ", descriptionForImage=" + ", longitude=" + longitude
				+ ", latitude=" + latitude + "]";
	}
	@Override
	public int compareTo(Object another) {
		
		// A non-Store argument throws ClassCastException here, outside the try, so it reaches the
		// caller; a null argument passes the cast.
		Store c2 = (Store)another;
		 int f;	
		try {
			// Example: far 1.5 against 3.2 gives a negative f, so this store sorts first, and
			// equal far values give 0. If c2 is null, c2.getFar() throws NullPointerException,
			// which is caught, its trace printed, and f set to 0.
			f = this.getFar().compareTo(c2.getFar());	
		} catch (Exception e) {
			f =0;
			e.printStackTrace();
		}
		return f;
	}
	
}
