/*
 * Appointment record: the store name, an icon both as a URL string and as an Android Bitmap,
 * appointment and order times, an order number, an int status and a service. compareTo sorts
 * Orders by order_time, parsed as yyyy-MM-dd HH:mm:ss, with the earliest first.
 */
package com.obdalix.xyk.entity;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 	预约信息实体类
 */
public class Order implements Comparable{

	private String order_icon;
	private int id ;
	
	public String getOrder_icon() {
		return order_icon;
	}
	public void setOrder_icon(String order_icon) {
		this.order_icon = order_icon;
	}
	/**
	 * The Bitmap is held in memory alongside the order_icon string, and nothing here links the
	 * two.
	 */
	private Bitmap icon;

	private String store_name;
	
	private String appointment_time ;//预约时间
	
	private String order_number ;//预约单号
	
	private String order_time;//预约时间
	
	private int order_statue ;//预约状态 
	
	private String service;//预约服务
	
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public String getAppointment_time() {
		return appointment_time;
	}
	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public int getOrder_statue() {
		return order_statue;
	}
	public void setOrder_statue(int order_statue) {
		this.order_statue = order_statue;
	}
	
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	
	
	@Override
	public String toString() {
		return "Order [icon=" + icon + ", store_name=" + store_name
				+ ", appointment_time=" + appointment_time + ", order_number="
				+ order_number + ", order_time=" + order_time
				+ ", order_statue=" + order_statue + "]";
	}
	@Override
	public int compareTo(Object another) {
		
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between comparisons.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		// A non-Order argument throws ClassCastException before the try, so that exception is not
		// caught here.
		Order c2= (Order) another;
		int f=0;
		try {
			// If either time fails to parse, the trace is printed and f stays 0, so the pair
			// counts as equal.
			f = sdf.parse(this.order_time).compareTo(sdf.parse(c2.order_time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return f;
	}
}
