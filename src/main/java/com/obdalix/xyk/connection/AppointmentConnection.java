/*
 * Static request helpers for appointments, store details and store collections; each builds a
 * form-parameter list, posts it through Conection.httpJson and turns the JSON reply into a raw
 * object, a boolean or a Store. Most calls send the customer id read from preferences and pass
 * store ids through des.encrypt. The shared static des field is reassigned from
 * DesAndBase64.getDes() at the start of each method that uses it, so no setup call is needed
 * first. A null reply or an unaccepted state code becomes null or false, while malformed JSON
 * throws JSONException. cancleCollect chains into delCollect: it first looks up a collectId, then
 * deletes by it.
 */
package com.obdalix.xyk.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：AppointmentConnection
 * 类描述：预约请求类
 */
public class AppointmentConnection {
	public static  List<Store> stores = new ArrayList<Store>();
	/**
	 * Process-wide and overwritten on every call that needs it; concurrent callers share the last
	 * assigned instance.
	 */
	private static DESUtil des;

	/**
	 * 方法名：waitResponse
	 * 方法描述：预约从即时配请求类
	 * 
	 * @throws JSONException
	 * 
	 */
	@SuppressLint("NewApi")
	public static JSONObject waitResponse(Context mContext, double longitude, double latitude,
			String date) throws JSONException {
		JSONObject jsonObject = null;
		des = DesAndBase64.getDes();
		String url = "http://203.0.113.10:8080/server" + ConectionURL.orderPublish;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The stored customer id is sent as read, without passing through des.encrypt, unlike the
		// store ids elsewhere.
		param.add(new BasicNameValuePair("id", getCustomId(mContext)));

		// Concatenating a double gives Double.toString output, e.g. 116.4 becomes "116.4".
		param.add(new BasicNameValuePair("x", longitude + ""));
		param.add(new BasicNameValuePair("y", latitude + ""));
		param.add(new BasicNameValuePair("time", date));

		String str = Conection.httpJson(url, param);
		if (str != null) {
			jsonObject = new JSONObject(str);
			// Only state "1" or "-1" returns the reply object; for example, a reply of
			// {"state":"0"} falls through to null, the same result as no reply at all.
			if (jsonObject.getString("state").equals("1")
					|| jsonObject.getString("state").equals("-1")) {
				return jsonObject;
			}
		}
		return null;
	}

	/**
	 * Reads "customId" from the private "config" preferences; returns an empty string when the key
	 * was never written.
	 */
	private static String getCustomId(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		String customId = preferences.getString("customId", "");
		return customId;
	}

	/**
	 * 方法名：findStore
	 * 方法描述：请求门店ID
	 * 
	 * @throws JSONException
	 * 
	 */
	@SuppressLint("NewApi")
	public static Store findStore(int storeId, Context mContext)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.getStore;
		des = DesAndBase64.getDes();
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The store id becomes its decimal text before encryption, e.g. 12 is encrypted as "12".
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId
				+ "")));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		param.add(new BasicNameValuePair("customerIds",getCustomId(mContext)));

		String str = Conection.httpJson(url, param);
		//json数据
		JSONObject json;
		
		//返回的门店数据
		Store store = null;

		if (str != null) {

			json = new JSONObject(str);
			/**
			 * 查询请求成功
			 */
			if (json.getString("state").equals("1")) {
				// A Store is built only for state "1"; any other state, or no reply, returns the
				// still-null store at the end.
				store = new Store();
				// 获取收藏状态
				int state = json.getInt("coll");
				// A coll value other than 0 or 1 leaves collectByUser at whatever Store
				// initialises it to.
				if(state == 0){
					store.setCollectByUser(false);;
				}else if(state == 1){
					store.setCollectByUser(true);
				}
				
				// 获取排队数量
				String line_ups = json.getString("lineup");
				//解密
				line_ups = DesAndBase64.decrypt(line_ups);
				// The queue count arrives encrypted and is decrypted with the static
				// DesAndBase64.decrypt; a non-numeric result throws NumberFormatException, which
				// propagates to the caller.
				store.setLine_up(Integer.parseInt(line_ups));

				// 取得store数据
				String storeString = json.getString("store");
				// 门店json数据
				JSONObject temp = new JSONObject(des.decrypt(storeString));
				
				// 门店电话
				String tel = temp.getString("telephone");
				store.setTel(tel);
				
				// 门店名
				String sName = temp.getString("storeName");
				store.setStoreName(sName);
				
				// 门店地址
				String sAddr = temp.getString("storeAddress");
				store.setAddress(sAddr);
				
				// 门店推荐
				String sRec = temp.getString("recommend");
				store.setRecommend(sRec);
				
				// 门店评分
				double sScore = temp.getDouble("score");
				store.setScore(sScore);
				
				// 门店ID
				int id = temp.getInt("id");
				store.setId(id);
				
				// 门店头像地址
				String sIcon = temp.getString("photo");
				// Must come after setId above, since the path embeds the id; e.g. id 12 and photo
				// "a.jpg" give "/store/12/a.jpg", which CalculateConnection.getStorePhoto later
				// prefixes with the host and "/album".
				sIcon = "/store/" + store.getId() + "/" + sIcon;
				store.setIcon(sIcon);
				
				//门店轮播图
				// 取得storePhoto数据
				String photoString = temp.getString("storePhoto");
				
				// 门店轮播图json数据
				JSONArray jsonArray = new JSONArray(photoString);
				List<PhotoEntiy> picList = new ArrayList<PhotoEntiy>();
				for (int i = 0; i < jsonArray.length(); i++) {

					// Each array element is cast to JSONObject, so a non-object entry throws
					// ClassCastException and aborts the whole lookup.
					JSONObject jo = (JSONObject) jsonArray.get(i);

					PhotoEntiy entiy = new PhotoEntiy();

					entiy.setPhotoId(jo.getInt("id"));

					// 图片路径
					String path = "/store/" + store.getId() + "/"
							+ jo.getString("photos");
					entiy.setPhotoPath(path);

					// 标题
					String title = jo.getString("title");
					entiy.setTitle(title);

					picList.add(entiy);

				}
				store.setStorePhotoEntiys(picList);
				
				//门店评价数
				int commentNum = json.getInt("estimate");
				store.setCommentNum(commentNum);
				
				return store;
			}
		}
		return store;
	}


	/**
	 * 方法名：collectStore
	 * 方法描述：收藏门店
	 * 
	 * @throws JSONException
	 * 
	 */
	@SuppressLint("NewApi")
	public static boolean collectStore(Context mContext, int storeId)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collect;
		des = DesAndBase64.getDes();
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// This method and the ones below take the customer id from FeedbackConnection.getCustomId
		// rather than the private helper above.
		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(mContext)));
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId + "")));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		//json数据
		JSONObject json;
		
		if (str != null) {

			json = new JSONObject(str);

			// True only for state "1"; no reply or any other state gives false.
			if (json.getString("state").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名：isCollecte
	 * 方法描述：判断是否收藏
	 * 
	 * @throws JSONException
	 * 
	 */
	public static boolean isCollecte(Context context, int storeId)
			throws Exception {
		System.out.println("ahahahhaha");
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collectionFind;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		
		des = DesAndBase64.getDes();
		
		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(context)));
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId + "")));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		//json数据
		JSONObject json;
		
		if (str != null) {

			json = new JSONObject(str);

			// Any state other than "1", or no reply, is reported as not collected.
			if (json.getString("state").equals("1")) {
				System.out.println("结果为true");
				return true;
			}
		}
		System.out.println("结果为false");
		return false;
	}

	/**
	 * 方法名：cancleCollect
	 * 方法描述：取消收藏
	 * 
	 * @throws JSONException
	 * 
	 */
	@SuppressLint("NewApi")
	public static boolean cancleCollect(Context context, int storeId)
			throws Exception {
		
		// Queries the same endpoint as isCollecte with the same parameters; the reply's collectId
		// is then passed to delCollect, whose result becomes this method's result.
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collectionFind;
		
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		
		des =DesAndBase64.getDes();
		
		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(context)));
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId + "")));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		
		JSONObject json;
		
		if (str != null) {
			
			json = new JSONObject(str);
			
			if (json.getString("state").equals("1")) {
				
				int collectId = json.getInt("collectId");
				return delCollect(collectId);
			}
		}
		return false;
	}

	/**
	 * 方法名：delCollect
	 * 方法描述：取消收藏
	 * 
	 * @throws JSONException
	 * 
	 */
	@SuppressLint("NewApi")
	public static boolean delCollect(int collectId) throws JSONException {
		
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collectionDel;
		
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The collect id is sent as plain decimal text, not encrypted, and no customer id is
		// included.
		param.add(new BasicNameValuePair("id", collectId + ""));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		
		JSONObject json;
		
		if (str != null) {
			json = new JSONObject(str);
			if (json.getString("state").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名：order
	 * 方法描述：预约请求提交给门店
	 * 
	 * @param orderTime 请求参数,预约时间
	 * @param storeId 请求参数,店面ID
	 * @param type 请求参数,类型  	即时服务为1,预订服务为0
	 * @param mContext
	 * 
	 * @return boolean
	 * 
	 */
	@SuppressLint("NewApi")
	public static boolean order(String orderTime, int storeId,
			Context mContext,String type) throws UnsupportedEncodingException,
			JSONException {
		// type is "1" for immediate service and "0" for booked service, per the parameter doc
		// above.
		String url = "http://203.0.113.10:8080/server" + ConectionURL.order;
		des = DesAndBase64.getDes();
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(mContext)));
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId + "")));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		param.add(new BasicNameValuePair("orderTime", orderTime));
		param.add(new BasicNameValuePair("type", type));

		String str = Conection.httpJson(url, param);
		JSONObject json;
		
		if (str != null) {
			
			json = new JSONObject(str);
			
			// 成功
			if (json.getString("state").equals("1")) {
				return true;
			}else if(type.equals("1") && json.getString("state").equals("2")){
				// 即时服务时state为2也视为成功
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名：findCollectWashStore
	 * 方法描述：直接查找收藏的门店
	 * @param context
	 * @return：JSONObject
	 */
	public static JSONObject findCollectWashStore(Context context)
			throws Exception {
		
		String url = "http://203.0.113.10:8080/server" + ConectionURL.collectFind;
		
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("customerIds", FeedbackConnection
				.getCustomId(context)));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		
		if (str != null) {
			JSONObject j = new JSONObject(str);
			// Both "1" and "-1" return the reply, so callers must check the state themselves;
			// other states give null.
			if (j.getString("state").equals("1")
					|| j.getString("state").equals("-1")) {
				return j;
			}
		}
		return null;
	}
	
	/**
	 * 方法名：cancleAppointment
	 * 方法描述：取消预约
	 */
	public static boolean cancleAppointment(String orderNumber)
			throws Exception {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.cancleAppointment ;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		
		// The order number is sent as given, unencrypted, and no "str" parameter is added, unlike
		// the other requests here.
		param.add(new BasicNameValuePair("orderNumber", orderNumber ));
		// Status is always "0" for this request.
		param.add(new BasicNameValuePair("status", "0"));
		
		String str = Conection.httpJson(url, param);
		
		if (str != null) {
			JSONObject j = new JSONObject(str);
			if (j.getString("state").equals("1")) {
				return true;
			}
		}
		return false;
	}
}
