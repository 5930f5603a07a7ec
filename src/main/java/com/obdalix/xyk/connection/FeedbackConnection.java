/*
 * Sends user feedback to the server and reads stored customer identifiers from the private
 * "config" preferences. commitFeedback builds a JSON body, encrypts the whole body with the DES
 * helper and posts it with the fixed str token through Conection.httpJson. getCustomId is also
 * reused by the other connection classes to fill their customer-id parameters.
 */
package com.obdalix.xyk.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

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

public class FeedbackConnection {

	/**
	 * Reassigned from DesAndBase64.getDes() at the start of every commitFeedback call, so no
	 * earlier setup is needed.
	 */
	private static DESUtil des;

	/**
	 * 意见反馈
	 * @param advice
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	@SuppressLint("NewApi")
	public static boolean commitFeedback(String advice,boolean isChecked,Context context) throws JSONException, UnsupportedEncodingException {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.feedbackSave;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		des = DesAndBase64.getDes();
		
		JSONObject json = new JSONObject();
		json.put("content", advice);
		
		// Only when the user opts in is the stored userName, decrypted, sent as the contact phone;
		// otherwise the placeholder "--" goes in its place.
		if(isChecked){
			json.put("phone", des.decrypt(getPhone(context)));
		}else{
			json.put("phone", "--");
		}
		json.put("customerId",des.decrypt(getCustomId(context)));
		
		params.add(new BasicNameValuePair("data",des.encrypt(json.toString())));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String httpJson = Conection.httpJson(url, params);
		// Only a non-empty reply whose state is the string "1" counts as success; every other
		// state falls through to false.
		if(!httpJson.isEmpty()){
			JSONObject obj = new JSONObject(httpJson);
			if("1".equals(obj.getString("state"))){
				return true;
			}
		}
		return false;
	}
	
	private static String getPhone(Context context) {
		SharedPreferences sp  = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns "" when no user name has been stored.
		return sp.getString("userName", "");
	}
	
	public static String getCustomId(Context context){
		SharedPreferences sp  = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getString("customId", "");
	}

	
	
}
