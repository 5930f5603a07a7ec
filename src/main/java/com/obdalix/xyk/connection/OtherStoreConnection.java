/*
 * Queries the server for stores, either by name within an area and store type, or by distance from
 * a coordinate. Both methods post form pairs through Conection.httpJson. They hand back the parsed
 * reply only when its "state" matches, and null otherwise.
 */
package com.obdalix.xyk.connection;

import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他门店请求数据
 */
public class OtherStoreConnection {
	/**
	 * 根据区域模糊查询门店
	 * @param name 门店名称
	 * @param areas 区域
	 * @param type 门店类型
	 * @throws Exception 
	 */
	public static JSONObject findStoreByName(String name,String areas, String type) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.findStoreByName;

		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("name", name));
		pair.add(new BasicNameValuePair("areas", areas));
		pair.add(new BasicNameValuePair("type", type));
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons=new JSONObject(json);
			// Both "1" and "-1" return the reply object, leaving the caller to branch on state;
			// anything else, including no reply, yields null.
			if("1".equals(jsons.getString("state"))||"-1".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		
		return null;
	}
	/**
	 * 找附近的门店
	 * @param latitude 当前位置纬度
	 * @param longitude 当前位置经度
	 * @return
	 * @throws JSONException 
	 */
	public static JSONObject findnear(double latitude,double longitude) throws JSONException{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.findNear;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		// Longitude goes in x and latitude in y, the reverse of the parameter order. Unlike
		// findStoreByName, this request sends no "str" pair, and only state "1" is accepted.
		pair.add(new BasicNameValuePair("x",longitude+""));
		pair.add(new BasicNameValuePair("y",latitude+""));
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jbRoot = new JSONObject(json);
			if("1".equals(jbRoot.getString("state"))){
				
				return jbRoot;
			}
		}
		return null;
	}
}
