/*
 * Serializable vehicle record: plate number, type, brand, owner and frame strings; gauge, mileage
 * and price as Float; a creator user id, a creation Timestamp, a cTimes string, a customer id and
 * a set of photos. toString hands the whole object to fastjson's JSON.toJSONString, so printing or
 * logging a Car yields JSON text built from its properties rather than a field list.
 */
package com.obdalix.xyk.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public class Car implements Serializable{
	/**
	*id
	*/
	private  Integer carId ;
	/**
	*carNumber
	*/
	private  String carNumber;
	/**
	*carType
	*/
	private  String carType ;
	/**
	*carBand
	*/
	private  String carBand;
	/**
	*carOwners
	*/
	private  String carOwners ;
	/**
	*carFrame
	*/
	private  String carFrame ;
	/**
	*carGauge
	*/
	private  Float carGauge;
	/**
	*carKm
	*/
	private  Float carKm;
	/**
	*carPrice
	*/
	private  Float carPrice ;
	/**
	*cTimes
	*/
	private  String cTimes ;
	/**
	*cUserId
	*/
	private  Integer cUserId ;
	/**
	*cTime
	*/
	private  Timestamp cTime ;
	/**
	*customerId
	*/
	private  Integer customerId ;
	/**
	 * Starts as an empty HashSet, so getCarphoto is non-null until setCarphoto stores null;
	 * duplicates are judged by PhotoEntiy's equals and hashCode.
	 */
	private  Set<PhotoEntiy> carphoto= new HashSet<PhotoEntiy>();
	 /**
     * 将实体类转换为json字符串
     * 
     * @return json字符串
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
	/**
	 * All numeric fields are boxed (Integer, Float) and start null, so unboxing an unset value
	 * into an int or float throws NullPointerException.
	 */
	public Integer getCarId() {
		return carId;
	}
	public void setCarId(Integer carId) {
		this.carId = carId;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getCarBand() {
		return carBand;
	}
	public void setCarBand(String carBand) {
		this.carBand = carBand;
	}
	public String getCarOwners() {
		return carOwners;
	}
	public void setCarOwners(String carOwners) {
		this.carOwners = carOwners;
	}
	public String getCarFrame() {
		return carFrame;
	}
	public void setCarFrame(String carFrame) {
		this.carFrame = carFrame;
	}
	public Float getCarGauge() {
		return carGauge;
	}
	public void setCarGauge(Float carGauge) {
		this.carGauge = carGauge;
	}
	
	public Float getCarKm() {
		return carKm;
	}
	public void setCarKm(Float carKm) {
		this.carKm = carKm;
	}
	public Float getCarPrice() {
		return carPrice;
	}
	public void setCarPrice(Float carPrice) {
		this.carPrice = carPrice;
	}
	/**
	 * The lower-case c after get follows the field names cTimes, cUserId and cTime.
	 */
	public String getcTimes() {
		return cTimes;
	}
	public void setcTimes(String cTimes) {
		this.cTimes = cTimes;
	}
	
	public Integer getcUserId() {
		return cUserId;
	}
	public void setcUserId(Integer cUserId) {
		this.cUserId = cUserId;
	}
	public Timestamp getcTime() {
		return cTime;
	}
	public void setcTime(Timestamp cTime) {
		this.cTime = cTime;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Set<PhotoEntiy> getCarphoto() {
		return carphoto;
	}
	/**
	 * Replaces the set reference outright instead of copying it, so later changes to the caller's
	 * set show up here.
	 */
	public void setCarphoto(Set<PhotoEntiy> carphoto) {
		this.carphoto = carphoto;
	}

}
