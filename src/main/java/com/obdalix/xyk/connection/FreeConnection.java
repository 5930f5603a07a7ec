/*
 * Queries store areas, a store's service items and the customer's free-trial orders, each by
 * posting form parameters plus the fixed str token through Conection.httpJson. findFree and
 * freeOrder parse the reply and hand back the JSON only when state is "1". findServices returns
 * the raw reply text untouched and leaves parsing to the caller.
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FreeConnection {

	//加密
	private static DESUtil des;
	
	//按区域查询
	public static JSONObject findFree(String areas) throws Exception{
		String url = "http://203.0.113.10:8080/app"+ConectionURL.findAreas;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("areas",areas));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String result = Conection.httpJson(url, params);
		// A missing reply becomes a synthetic object with state "-1", so callers can tell "no
		// response" apart from a rejected query, which returns null.
		if(result==null){
			JSONObject local = new JSONObject();
			local.put("state", "-1");
			return local;
		}
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			if("1".equals(json.getString("state"))) {
				return json;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	public static String findServices(int storeId)throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.findItems;
		des = DesAndBase64.getDes();
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The store id is turned into text and encrypted before sending; for example, 12 is sent
		// as des.encrypt("12").
		params.add(new BasicNameValuePair("storeIds",des.encrypt(storeId+"")));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		result = Conection.httpJson(url, params);
		
		return result;
	}

	/**
	 * 查询免费试订单
	 */
	public static JSONObject freeOrder(Context context,int offset,int row)throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.freeOrder;
		
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The customer id is sent exactly as stored, without the decrypt step used in
		// FeedbackConnection; offset is passed as the page number and row as the page size.
		params.add(new BasicNameValuePair("ids",FeedbackConnection.getCustomId(context)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		params.add(new BasicNameValuePair("rows",row+""));
		params.add(new BasicNameValuePair("page",offset+""));
		params.add(new BasicNameValuePair("type","2"));
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			if("1".equals(json.getString("state"))) {
				return json;
			}else {
				return null;
			}
			
		}else {
			return null;
		}
	}

}
