/*
 * Claims a red packet for an area, lists packets that were claimed but not used, and looks up the
 * customer's gxd value. Each method posts form pairs with the customer id from
 * FeedbackConnection.getCustomId and reads the reply's "state". Failures are folded into the
 * return value rather than thrown. getRedPacket encodes them as negative scores, findPacket as a
 * built state object, and findGxd as fixed Chinese message strings.
 */
package com.obdalix.xyk.connection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.RedPacket;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包请求数据
 */
public class RedPacketConnection {
	private static DESUtil des;
	/**
	 * 领取红包
	 * @param str 区域
	 * @param context 上下文环境
	 * @return 网络异常时分数为-1，state为-1时分数为-2
	 * @throws Exception
	 */
	@SuppressLint("NewApi")
	public static RedPacket getRedPacket(String str,Context context) throws Exception{
		RedPacket redPacket = null;
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.redSave;
		des = DesAndBase64.getDes();
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("areas", str));
		pair.add(new BasicNameValuePair("id", FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String json = Conection.httpJson(url, pair);
		
		// If there is no reply, the method returns a RedPacket whose only set value is score -1.
		if(json==null){
			redPacket = new RedPacket();
			redPacket.setScore(-1);
			return redPacket;
		}
		if(json!=null){
			JSONObject jsons= new JSONObject(json);
			if("1".equals(jsons.getString("state"))){				
				redPacket =new RedPacket();
				// integral and gxd arrive as strings and are parsed, so a non-numeric value throws
				// out of this method. For example, an integral of "5.5" becomes a score of 5.5.
				redPacket.setScore(Double.valueOf(jsons.getString("integral")));
				redPacket.setStore_name(jsons.getString("storeName"));
				redPacket.setContent(jsons.getString("content"));
				redPacket.setGxd(Integer.parseInt(jsons.getString("gxd")));
				return redPacket;
			}else if("-1".equals(jsons.getString("state"))){
				redPacket = new RedPacket();
				redPacket.setScore(-2);
				redPacket.setGxd(Integer.parseInt(jsons.getString("gxd")));
				return redPacket;
			}
		}
	
		// Any other state returns null, a third outcome that callers must handle besides the two
		// negative scores.
		return null;
	}
	/**
	 * 查询已领取未使用的红包
	 * @param rows 数据行数
	 * @param page 页数
	 * @param context 上下文环境
	 * @return
	 * @throws Exception
	 */
	public static JSONObject findPacket(int rows, int page,Context context) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.redFind;
		
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("rows", rows+""));
		pair.add(new BasicNameValuePair("page", page+""));
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
		JSONObject jsonObject = null;
		if(json!=null){
			
			JSONObject jbj = new JSONObject(json);
			
			// A reply with any state other than "1" leaves jsonObject null, while no reply at all
			// gives an object with state "-1".
			if("1".equals(jbj.getString("state"))){
				
				jsonObject=jbj;
			}
		}else{
			jsonObject=new JSONObject();
			jsonObject.put("state", "-1");
		}
		
		return jsonObject;
	}
	/**
	 * 查询共享点
	 * @param context 上下文环境
	 * @return
	 * @throws JSONException 
	 */
	public static String findGxd(Context context) throws JSONException{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.findGxd;
		
		System.out.println(url+"--------");
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		
		String json = Conection.httpJson(url, pair);
		String s = null;
		if(json!=null){
			JSONObject jsons=new JSONObject(json);
			// The three known states map either to gxd or to a message text, so callers get a
			// String either way and cannot tell a value from an error by its type. An unknown
			// state falls through and returns null.
			if("1".equals(jsons.getString("state"))){
				return jsons.getString("gxd");
			}else if("-1".equals(jsons.getString("state"))){
				return "找不到车主信息";
			}else if("0".equals(jsons.getString("state"))){
				return "服务器繁忙";
			}
		}else{
			return "网络异常";
		}
		
		
		
		
		return s;
	}
	
}
