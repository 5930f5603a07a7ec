/*
 * Fetches lucky-wheel data for the current customer: the win result, the goods shown but not yet
 * claimed, the winner list, and advertisement descriptions for an area. Each method parses the
 * server's JSON reply and returns it only for accepted states, and null otherwise.
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取幸运大转盘数据
 */
public class SupriseConnection {
	/**
	 * 获取中奖信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getLucky(Context context) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.getLucky;
		
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		return null;
	}
	/**
	 * 获取已展出但未领取的商品
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getGift(Context context) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.findzhanpan;
		
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		// status is fixed at "1". Every state except "0" returns the reply, so callers must check
		// state themselves.
		pair.add(new BasicNameValuePair("status", "1"));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if(!"0".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		return null;
	}
	/**
	 * 获取中奖名单
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static JSONObject luckyRecord(Context context) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.luckyRecord;
		
		// This uses Conection.post with no parameters, so no customer id or other value is sent.
		String json = Conection.post(url);
		
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		return null;
	}
	/**
	 * 获取广告图片描述
	 * @param areas
	 * @throws Exception 
	 */
	public static JSONObject getAdv(String areas) throws Exception{
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.findAdv;
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		// The area is encrypted through the static DesAndBase64.encrypt rather than a DESUtil
		// instance, and no "str" pair is sent.
		pair.add(new BasicNameValuePair("areas", DesAndBase64.encrypt(areas)));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			// As in getGift, any state other than "0" counts as accepted and returns the reply.
			if(!"0".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		
		return null;
		
	}
}
