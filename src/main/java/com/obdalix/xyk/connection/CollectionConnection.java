/*
 * Loads the customer's collected stores: it posts the customer id, decrypts the reply's message
 * field into a JSON array and maps each entry's nested store object to a Store. There are three
 * outcomes: state "1" gives the filled list, possibly empty; state "-1" gives null; and no reply
 * or any other state gives an empty list.
 */
package com.obdalix.xyk.connection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名称：CollectionConnection
 * 类描述：收藏门店请求
 */
public class CollectionConnection {
	private static DESUtil des;

	/**
	 * 方法名：findCollectedStore
	 * 方法描述：直接查找收藏的门店
	 */
	@SuppressLint("NewApi")
	public static List<Store> findCollectedStore(Context context)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collected;
		
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(context)));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		// Fetched after the request but before the decrypt below, which is its only use here.
		des = DesAndBase64.getDes();
		
		List<Store> stores = new ArrayList<Store>();

		if (str != null) {
			
			JSONObject json = new JSONObject(str);
			
			if (json.getString("state").equals("1")) {
				
				String messageString = json.getString("message");
				
				JSONArray array = new JSONArray(des.decrypt(messageString));
				
				for (int i = 0; i < array.length(); i++) {
					
					JSONObject ob = (JSONObject) array.get(i);
					
					// Each element's "store" value is JSON text that must be parsed again, not an
					// embedded object.
					String ss = ob.getString("store");
					
					// 门店json数据
					JSONObject temp = new JSONObject(ss);
					
					Store store = new Store();

					// 门店名
					store.setStoreName(temp.getString("storeName"));
					
					// 门店地址
					store.setAddress(temp.getString("storeAddress"));
					
					// 门店分数
					store.setScore(temp.getDouble("score"));
					
					// 门店id
					store.setId(temp.getInt("id"));
					
					// 门店头像路径
					String sIcon = temp.getString("photo");
					// Built after setId because the path embeds the id, in the same
					// "/store/<id>/<photo>" form used by AppointmentConnection.findStore.
					sIcon = "/store/" + store.getId() + "/" + sIcon;
					store.setIcon(sIcon);
					
					// 门店推荐
					store.setRecommend(temp.getString("recommend"));
					
					// 门店纬度
					store.setLatitude(temp.getDouble("storeY"));
					
					// 门店经度
					store.setLongitude(temp.getDouble("storeX"));
					
					// 门店行业
					store.setIndustry(Integer.parseInt(temp.getString("industry")));
					
					// 门店店主电话 
					store.setPrincipalPhone(temp.getString("principalPhone"));
					
					// 收藏量
					store.setCollectNumber(temp.getInt("collect"));
					
					// 店面电话
					store.setTel(temp.getString("phone"));
					
					stores.add(store);
				}
				return stores;
			} else if (json.getString("state").equals("-1")) {
				return null;
			}

		}
		return stores;
	}
}
