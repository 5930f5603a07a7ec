/*
 * Handles the password flows: requesting a verification code, resetting a forgotten password and
 * changing a password. Each method encrypts the user-supplied fields with the DES helper from
 * DesAndBase64, posts them with the fixed str token via Conection.httpJson and reads the reply's
 * state field. The shared static des is reassigned at the start of each call, so the methods can
 * be called in any order.
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginConnection {

	//加密算法
	private static DESUtil des;
	
	/**
	 * 得到验证码
	 * @param phone
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws JSONException 
	 */
	public static String getCode(Context context,String phone) throws UnsupportedEncodingException, JSONException {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.updatepwdCode;
		des = DesAndBase64.getDes();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The phone number is encrypted before sending, like every user-supplied field in this
		// class.
		params.add(new BasicNameValuePair("phones", des.encrypt(phone)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String json = Conection.httpJson(url, params);
		JSONObject obj = new JSONObject(json);
		des = DesAndBase64.getDes();
		// On state "1" the message field is decrypted and returned; any other state gives null.
		if("1".equals(obj.getString("state"))){
			return des.decrypt(obj.getString("message"));
		}else{
			return null;
		}
	}
	
	
	/**
	 * 忘记密码
	 * @param phone
	 * @param yzm
	 * @param password
	 * @return
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String resetPassword(String phone,String yzm, String password) throws UnsupportedEncodingException, JSONException{
		String url = "http://203.0.113.10:8080/app"+ConectionURL.resetPasswordPath;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		des = DesAndBase64.getDes();
		params.add(new BasicNameValuePair("phones", des.encrypt(phone)));
		params.add(new BasicNameValuePair("passwords", des.encrypt(password)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		params.add(new BasicNameValuePair("yzms", des.encrypt(yzm)));
		String json = Conection.httpJson(url, params);
		// Returns the server's raw state string so the caller can tell the outcomes apart, or null
		// when no reply came back.
		if(json != null){
			JSONObject obj = new JSONObject(json);
			return obj.getString("state");
		}
		return null;
	}
	
	
	/**
	 * 设置用户密码
	 * @param phone
	 * @param primPassword
	 * @param newPassword
	 * @return
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	public static String setPassword(String phone, String primPassword ,String newPassword) throws JSONException, UnsupportedEncodingException{
		// Both passwords are sent encrypted, each in its own parameter.
		String url = "http://203.0.113.10:8080/app"+ConectionURL.custloginPwd;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		des = DesAndBase64.getDes();
		params.add(new BasicNameValuePair("phones", des.encrypt(phone)));
		params.add(new BasicNameValuePair("passwords", des.encrypt(newPassword)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		// The old password goes in pwds and the new one in passwords, so swapping them would
		// change the wrong credential.
		params.add(new BasicNameValuePair("pwds", des.encrypt(primPassword)));
		String json = Conection.httpJson(url, params);
		// As in resetPassword, the caller gets the state string itself, or null when there was no
		// reply.
		if(json != null){
			JSONObject obj = new JSONObject(json);
			return obj.getString("state");
		}
		return null;
	}
}
