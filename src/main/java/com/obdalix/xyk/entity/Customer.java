/*
 * A serializable bean that holds one customer's profile, points balance and payment password, with
 * a getter and setter for each field and a toString that renders the whole object as JSON through
 * fastjson.
 */
package com.obdalix.xyk.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * @ClassName: Customer
 * @Description: 客户个人信息实体类
 */
public class Customer implements Serializable {

	private int gxd;

	private String phone;

	private int id;

	private String name;

	/**
	 * The setter does not check this field, so any other text is stored exactly as given.
	 */
	private String sex;// 男、女，"--"为未填写

	private int age;// 0为未填写

	private String pleasure;// 爱好

	private String address;

	private String photo;// 头像文件名，"--"为没有头像

	/**
	 * The balance is kept as a double, so it can be fractional, unlike the whole-number point cost
	 * held by ServiceItem.
	 */
	private double integral;// 积分

	private String payPwd;// 支付密码

	/**
	 * 将实体类转换为json字符串
	 * 
	 * @return json字符串
	 */
	@Override
	public String toString() {
		// fastjson builds the string from the public getters, so every field here, payPwd and
		// integral included, appears in the output; a field added without a getter would be left
		// out.
		return JSON.toJSONString(this);
	}

	public int getGxd() {
		return gxd;
	}

	public void setGxd(int gxd) {
		this.gxd = gxd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPleasure() {
		return pleasure;
	}

	public void setPleasure(String pleasure) {
		this.pleasure = pleasure;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public double getIntegral() {
		return integral;
	}

	public void setIntegral(double integral) {
		this.integral = integral;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}
}
