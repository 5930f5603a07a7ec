/*
 * Sends two order requests to the server: changing an order's status, and fetching a page of the
 * current customer's orders. Each call builds form pairs and posts them through
 * Conection.httpJson. It then parses the reply and reads its "state" field to decide the result.
 * The request path is the fixed server base plus a ConectionURL constant, or, for findOrder, a
 * path that the caller supplies.
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户订单请求数据
 */
public class MyOrderConnection {
	private static DESUtil des;
	/**
	 * 更改订单状态
	 * @param ids
	 * @param status
	 * @return
	 * @throws Exception 
	 */
	public static boolean updateOrderStatue(String ids, int status) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.updateOrder;
		
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("orderNumber", ids));
		pair.add(new BasicNameValuePair("status", status+""));
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
		// A null reply and any state other than "1" both fall through to false, so the caller gets
		// the same answer for no reply and for a refusal.
		if(json!=null){
			JSONObject jsons=new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取订单
	 * @param rows 数据行数
	 * @param page 分页数
	 * @param context 上下文环境
	 * @param methodName 请求路径
	 * @return
	 * @throws Exception
	 */
	public static JSONObject findOrder(int rows,int page,Context context,String methodName) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+methodName;
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("rows", rows+""));
		pair.add(new BasicNameValuePair("page", page+""));
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
				if(json!=null){
					JSONObject jsons= new JSONObject(json);
					// State "-1" is passed back just like "1", so the caller must branch on state
					// itself; any other state, or a null reply, gives null.
					if("1".equals(jsons.getString("state"))||"-1".equals(jsons.getString("state"))){
						return jsons;
					}
				}
		return null;
		
	}
}
