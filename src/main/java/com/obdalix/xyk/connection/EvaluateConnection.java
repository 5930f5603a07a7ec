/*
 * Wraps the evaluation requests: orders awaiting review, a single order's details, saving a
 * review, and a store's paged reviews and score totals. Each call posts form parameters through
 * Conection.httpJson and returns the parsed reply, or true, only when the state is "1"; otherwise
 * it returns null or false. Store ids go through the static DesAndBase64.encrypt, while
 * saveEvaluate uses a DESUtil from DesAndBase64.getDes() to decrypt the stored customer id and
 * encrypt its payload.
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Evaluate;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 类名称:EvaluateConnection
 * 
 * com.obdalix.xyk.connection
 * 
 */
public class EvaluateConnection {
	private static DESUtil des;
	

	/**
	 * 方法名：findEvaluate
	 * 方法描述：待评价状况
	 * 
	 * @throws JSONException
	 * 
	 */
	public static JSONObject findEvaluate(Context mContext)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.ncFind;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The customer id is sent under "ids" as returned by FeedbackConnection.getCustomId.
		param.add(new BasicNameValuePair("ids", FeedbackConnection
				.getCustomId(mContext)));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String str = Conection.httpJson(url, param);
		if (str != null) {
			JSONObject jo = new JSONObject(str);
			if (jo.getString("state").equals("1")) {
				return jo;
			}
		}
		return null;
	}
	
	/**
	 * 方法名：saveEvaluate
	 * 方法描述：保存评价
	 * 
	 * @throws JSONException
	 * 
	 */
	public static boolean saveEvaluate(Evaluate evaluate,Context mContext)
			throws Exception {
		des = DesAndBase64.getDes();
		
		String url = "http://203.0.113.10:8080/server" + ConectionURL.estSave;
		
		// Maps Evaluate fields to payload keys: technology score to skill, environment score to
		// surroundings, and comment to service.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("skill", evaluate.getTechnology_score());
		jsonObject.put("attitude", evaluate.getAttitude_score());
		jsonObject.put("surroundings", evaluate.getEnvironment_score());
		jsonObject.put("service", evaluate.getComment());
		jsonObject.put("storeId", evaluate.getStoreId());
		// The stored customer id is decrypted before being placed in the payload, because the
		// whole payload is encrypted as one string below.
		jsonObject.put("customerId", des.decrypt(FeedbackConnection.getCustomId(mContext)));
		
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		param.add(new BasicNameValuePair("data", des.encrypt(jsonObject.toString())));
		// The evaluation id is encrypted as decimal text, while type is sent as plain decimal
		// text.
		param.add(new BasicNameValuePair("ids", des.encrypt(evaluate.getId()+"")));
		param.add(new BasicNameValuePair("type", evaluate.getType()  +  ""));
		
		String str = Conection.httpJson(url, param);
		if (str != null) {
			JSONObject jo = new JSONObject(str);
			if (jo.getString("state").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名：finishedEvaluate
	 * 方法描述：查询单个订单详情
	 * 
	 * @param orderNumber 订单号
	 * @param mContext
	 * 	
	 * 
	 * @return 请求的订单详情
	 * 
	 */
	public static JSONObject finishedEvaluate(Context mContext,String orderNumber)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.ncSingle;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		// The order number is sent unencrypted, next to the customer id.
		param.add(new BasicNameValuePair("number", orderNumber));
		param.add(new BasicNameValuePair("ids", FeedbackConnection
				.getCustomId(mContext)));
		String str = Conection.httpJson(url, param);
		if (str != null) {
			JSONObject jo = new JSONObject(str);
			if (jo.getString("state").equals("1")) {
				return jo;
			}
		}
		return null;
	}
	

	/**
	 * @param storeId(门店id)
	 * @param rows
	 *            本页请求条数
	 * @param page
	 *            第几页
	 * @param mType
	 *            评论类型
	 * 
	 * @throws Exception
	 */
	public static JSONObject findALl(String storeId, int rows, int page,
			String mType) throws Exception {
		
		String url = "http://203.0.113.10:8080/server"
				+ ConectionURL.estRowString;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// storeId is already a String here and is encrypted directly, with no int conversion.
		param.add(new BasicNameValuePair("ids", DesAndBase64.encrypt(storeId)));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		param.add(new BasicNameValuePair("rows", rows + ""));
		param.add(new BasicNameValuePair("page", page + ""));
		// type is always "1"; the caller's filter travels in mType.
		param.add(new BasicNameValuePair("type", "1"));
		param.add(new BasicNameValuePair("mType", mType));

		String str = Conection.httpJson(url, param);
		
		System.out.println(str+"------str");

		if (str != null) {
			JSONObject j = new JSONObject(str);
			if (j.getString("state").equals("1")) {
				return j;
			}
		}
		return null;
	}
	/**
	 * 方法名：findSum
	 * 方法描述：评分查询请求
	 * 
	 * @param storeId, storeId是门店Id
	 * @param mContext
	 * 
	 * @throws JSONException
	 * 
	 */
	public static JSONObject findSum(Context mContext, String storeId)
			throws Exception {
		
		String url = "http://203.0.113.10:8080/server" + ConectionURL.getSumString;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Only the encrypted store id and "str" are sent; the request does not read from the
		// context.
		param.add(new BasicNameValuePair("ids", DesAndBase64.encrypt(storeId)));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		
		if (str != null) {
			JSONObject j = new JSONObject(str);
			if (j.getString("state").equals("1")) {
				return j;
			}
		}
		return null;
	}
}
