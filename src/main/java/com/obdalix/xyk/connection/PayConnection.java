/*
 * Sends payment, purchase and coupon requests for the current customer and reads their results.
 * Every method builds a list of form pairs, posts it with Conection.httpJson and checks the
 * reply's "state" string. Most treat "1" as success and everything else, including a null reply,
 * as failure. Sensitive values are DES-encrypted with the DESUtil from DesAndBase64.getDes(),
 * which most methods store in the shared static des before use. Some methods first decrypt the
 * customer id from FeedbackConnection.getCustomId, put it into a JSON body, and then encrypt that
 * body as a whole.
 */
package com.obdalix.xyk.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值以及买单的请求数据
 *
 */
public class PayConnection {
	/**
	 * Written by buyService, codePay, findChit, findOrder, finishOrder and finishOnlinePay before
	 * they encrypt or decrypt. It starts out null, so no code should read it before one of them
	 * assigns it.
	 */
	private static DESUtil des;
	/**
	 * 购买服务
	 * @param context
	 * @param storeId 门店编号
	 * @param itemsId 物品编号
	 * @param price 价格
	 * @param itemsName 物品名称
	 * @param storeName 门店名称
	 * @return
	 * @throws Exception
	 */
	public static boolean buyService(Context context, int storeId, int itemsId, int price, String itemsName, String storeName) throws Exception{
		// This must run before the decrypt and encrypt calls below, because they go through this
		// field.
		des =DesAndBase64.getDes();
		
		String url ="http://203.0.113.10:8080/Forrest_H"+ConectionURL.buyService;
		
		JSONObject obj = new JSONObject();
		obj.put("storeId", storeId);
		// The customer id is decrypted here because the whole object is encrypted again as the
		// "data" pair. For example, storeId 12 and price 300 end up as plain numbers inside that
		// encrypted JSON, with the price stored under "integral".
		obj.put("customerId", des.decrypt(FeedbackConnection.getCustomId(context)));
		obj.put("items_id", itemsId);
		obj.put("integral", price);
		obj.put("itemsName", itemsName);
		obj.put("storeName", storeName);
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		// Only "str" and the encrypted JSON body are sent, so the server gets every purchase field
		// from "data".
		pair.add(new BasicNameValuePair("data", des.encrypt(obj.toString())));
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsonReturn = new JSONObject(json);	
			// Only state "1" counts as a completed purchase; the rest of the reply is discarded.
			if("1".equals(jsonReturn.getString("state"))){
				return true;
			}
		}
		
		return false;
		
	}
	/**
	 * 获取充值与消费记录
	 * @param context 上下文环境
	 * @return
	 * @throws Exception 
	 */
	public static JSONObject getPayOrIn(Context context) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.getPay;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		// customerIds is sent exactly as getCustomId returns it, without the decrypt step used in
		// buyService.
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
	 * 扫描门店二维码买单
	 * @param context 
	 * @param moneys 支付的金额
	 * @param storeIds 门店ID
	 * @param type 类型
	 * @return
	 * @throws Exception 
	 */
	public static boolean codePay(Context context, String moneys, int storeIds, String type) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.finishChit;
		
		// This is assigned before the pairs are built because moneys and storeIds are encrypted
		// with it.
		des=DesAndBase64.getDes();
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		
		// The amount and the store id are encrypted one by one, while type and the customer id go
		// as they are. storeIds is turned into its decimal text first, so 7 is encrypted as "7".
		pair.add(new BasicNameValuePair("moneys", des.encrypt(moneys)));
		
		pair.add(new BasicNameValuePair("storeIds", des.encrypt(storeIds+"")));
		
		pair.add(new BasicNameValuePair("type", type));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据返回的数据查询折扣券
	 * @return
	 * @throws Exception 
	 */
	public static JSONObject findChit(String ccContent,Context context) throws Exception{
		
		String url ="http://203.0.113.10:8080/Forrest_H"+ConectionURL.qrcFindChit;
		
		des=DesAndBase64.getDes();
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		// The scanned content is encrypted and sent under the name storeIds.
		pair.add(new BasicNameValuePair("storeIds", des.encrypt(ccContent)));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsons= new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		
		return null;
		
		
	}
	/**
	 * 查询订单信息
	 * @param ccContent 门店编号
	 * @param context 上下文环境
	 * @return
	 * @throws Exception 
	 */
	public static JSONObject findOrder(String ccContent, Context context) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.qrcIsObject;
		
		des = DesAndBase64.getDes();
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		pair.add(new BasicNameValuePair("customerIds",FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("storeIds", des.encrypt(ccContent)));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsons=new JSONObject(json);
			// Unlike most methods here, every state except "0" returns the reply. Callers
			// therefore see "1", "-1" or any other value and must branch on it; only a null reply
			// or "0" gives null.
			if(!"0".equals(jsons.getString("state"))){
				return jsons;
			}
		}
		
		return null;
			
		
	}
	/**
	 * 结束支付订单
	 * @param id 订单编号
	 * @param phone
	 * @return
	 * @throws Exception 
	 */
	public static boolean finishOrder(int id, String phone) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.finishOrder;
		
		des=DesAndBase64.getDes();
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		// The order id is encrypted from its decimal text, while the phone goes unencrypted.
		pair.add(new BasicNameValuePair("ids", des.encrypt(id+"")));
		pair.add(new BasicNameValuePair("phone", phone));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
				
		return false;
	}
	/**
	 * 在线支付发送数据
	 * @param context 上下文环境
	 * @param OrderNumber 订单号
	 * @param chit_id 折扣券id
	 * @param express 门店编号
	 * @param moneys 支付金额
	 * @return
	 * @throws Exception 
	 * @throws JSONException 
	 */
	public static boolean finishOnlinePay(Context context,String OrderNumber,int chit_id,int express,double moneys) throws Exception, JSONException{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.finishOnline;
		
		// The stored userName is decrypted below and sent as the phone, so this preference must
		// already hold an encrypted value.
		SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		String userName = sp.getString("userName", null);
		
		des=DesAndBase64.getDes();
		
		// The JSON body carries the decrypted customer id and phone, isMoney 2 and the order
		// number. chit_id travels separately as a plain "id" pair outside the encrypted data.
		JSONObject jbj = new JSONObject();
		jbj.put("customerId", des.decrypt(FeedbackConnection.getCustomId(context)));
		jbj.put("phone", des.decrypt(userName));
		jbj.put("isMoney", 2);
		jbj.put("number",OrderNumber);		
		String str = jbj.toString();	
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		pair.add(new BasicNameValuePair("id", chit_id+""));
		
		pair.add(new BasicNameValuePair("data", des.encrypt(str)));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取订单号
	 * @param context
	 * @param storeCc 编号
	 * @param customercc 类型
	 * @return
	 * @throws Exception 
	 */
	public static String getOrderNumber(Context context,String storeCc,String customercc) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.getDh;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		pair.add(new BasicNameValuePair("id", storeCc));
		
		pair.add(new BasicNameValuePair("type", customercc));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject obj = new JSONObject(json);
			if("1".equals(obj.getString("state"))){
				// On success the reply's "dh" string is returned as it is; a null reply or any
				// other state returns null.
				return obj.getString("dh");
			}
		}
		
		return null;
		
		
	}
	
	/**
	 * 发送到店消费消息到商家
	 * @param context 上下文环境
	 * @param storeId 门店编号
	 * @param moeny 消费金额
	 * @param phone 手机号
	 * @return
	 * @throws Exception
	 */
	public static boolean sendMessageToStore(Context context,String storeId,String moeny,String phone) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.isMoney;
		
		// This method builds its own DESUtil rather than calling getDes(), and it leaves the
		// shared field untouched.
		DESUtil des = new DESUtil();
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		
		pair.add(new BasicNameValuePair("storeIds", des.encrypt(storeId)));
		
		pair.add(new BasicNameValuePair("moneys", des.encrypt(moeny)));
		
		// type is always "2" here, whereas codePay lets the caller choose it.
		pair.add(new BasicNameValuePair("type", "2"));
		
		pair.add(new BasicNameValuePair("phone", phone));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		return false;
	}
	/**
	 * 向服务器发送折扣券被使用的消息
	 * @param chitId 折扣券的编号
	 * @return 
	 * 只有当得到的值为true的时候，代表数据发送成功。
	 * 否则，发送失败
	 * @throws Exception 
	 */
	public static boolean sendUsedChit(String chitId) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.usedChit;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		// Only the coupon id is posted, with no "str" pair and no encryption.
		pair.add(new BasicNameValuePair("id", chitId));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject jsons=new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		
		return false;
		
		
	}
	/**
	 * 验证是否为第一次在对应门店消费
	 * @param context
	 * @param phone
	 * @return
	 * @throws Exception 
	 */
	public static boolean first(Context context,String phone) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.first;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		
		// No "str" pair is sent, and the customer id and phone go unencrypted. The method returns
		// true only when the reply state is "1".
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		
		pair.add(new BasicNameValuePair("phone",phone));
		
		String json = Conection.httpJson(url, pair);
		
		if(json!=null){
			JSONObject obj = new JSONObject(json);
			if("1".equals(obj.getString("state"))){
				return true;
			}
		}
		return false;
	}
}
