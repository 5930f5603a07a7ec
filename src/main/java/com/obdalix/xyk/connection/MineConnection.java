/*
 * Handles the profile, cars and account services of the customer whose id is stored in the
 * "config" preferences. getPersonalInfo downloads the profile and car list and caches them in the
 * public static fields customer, carList, carPhotoList and showPhotoList. The save and update
 * methods post form data or multipart uploads through Conection.httpJson and UploadUtil.post and
 * report success from the reply's state field. The static des field is shared: saveInfo and
 * updatePay use it without assigning it, so they depend on an earlier call such as
 * getPersonalInfo, updateCar or getIcon having set it.
 */
package com.obdalix.xyk.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Car;
import com.obdalix.xyk.entity.Customer;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;
import com.obdalix.xyk.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineConnection {

	//个人信息
	public static Customer customer;
	// 车信息
	public static List<Car> carList = new ArrayList<Car>();
	/**
	 * Holds every photo of every car, each tagged with its car's id; getPersonalInfo clears it in
	 * place and refills it.
	 */
	public static List<PhotoEntiy> carPhotoList = new ArrayList<PhotoEntiy>();
	/**
	 * Holds at most one photo per car, the first one the server lists, as that car's display
	 * image; it is cleared and refilled together with carPhotoList.
	 */
	public static List<PhotoEntiy> showPhotoList = new ArrayList<PhotoEntiy>();

	
	/**
	 * Holds the last downloaded avatar, which getIcon returns unchanged when a download does not
	 * answer 200; it is null until the first such download.
	 */
	private static Bitmap iconbitmap = null;
	
	private static DESUtil des;

	/**
	 * 得到个人信息
	 * @param context
	 */
	public static void getPersonalInfo(Context context) {
		// All parsing and network failures are caught and only printed, so the method returns
		// normally even when nothing was loaded; a failure midway can leave the cached fields
		// partly filled.
		try {
			String url =  "http://203.0.113.10:8080/app"+ConectionURL.customerFind;
			des = new DESUtil();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences sp  = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			// The id is sent exactly as stored in preferences, without decrypting.
			params.add(new BasicNameValuePair("id", sp.getString("customId", "")));
			params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
			String httpJson;
			httpJson = Conection.httpJson(url, params);
			if(httpJson != null){
				JSONObject obj = new JSONObject(httpJson);
				// The cached fields are touched only when state is "1"; otherwise the previous
				// customer and car lists stay as they were.
				if("1".equals(obj.getString("state"))){
					String info = obj.getString("message");
					// Both message and car arrive encrypted and are decrypted before parsing.
					// Numeric fields such as id, age and integral come as strings and are parsed,
					// so a non-numeric value ends in the NumberFormatException catch.
					JSONObject jsonObj = new JSONObject(des.decrypt(info));
					customer = new Customer();		
					customer.setGxd(jsonObj.getInt("gxd"));
					customer.setPhone(jsonObj.getString("phone"));
					customer.setId(Integer.parseInt(jsonObj.getString("id")));
					customer.setName(jsonObj.getString("name"));
					customer.setSex(jsonObj.getString("sex"));
					customer.setAge(Integer.parseInt(jsonObj.getString("age")));
					customer.setPleasure(jsonObj.getString("pleasure"));
					customer.setAddress(jsonObj.getString("address"));
					
					customer.setPhoto(jsonObj.getString("photo"));
					customer.setIntegral(Double.parseDouble(jsonObj.getString("integral")));
					customer.setPayPwd(jsonObj.getString("payPwd"));
					
					
					String carInfo = obj.getString("car");
					JSONArray carAy = new JSONArray(des.decrypt(carInfo));
					// The two photo lists are cleared in place, so outside references to them see
					// the new content; carList is replaced by a new list, so old references keep
					// the previous cars.
					carPhotoList.clear();
					showPhotoList.clear();
					carList = new ArrayList<Car>();
					for (int i = 0; i < carAy.length(); i++) {
						JSONObject object = (JSONObject) carAy.get(i);
						Car car = new Car();
						car.setCarBand(object.getString("carBand"));
						car.setCarId(Integer.parseInt(object.getString("carId")));
						car.setCarPrice(Float.parseFloat(object.getString("carPrice")));
						car.setCarType(object.getString("carType"));
						car.setCarNumber(object.getString("carNumber"));
						car.setCarId(Integer.parseInt(object.getString("carId")));
						
						//车的图片
						JSONArray photoAy = object.getJSONArray("carphoto");
						Set<PhotoEntiy> photoList = new HashSet<PhotoEntiy>();
						for (int j = 0; j < photoAy.length(); j++) {//遍历车图片
							PhotoEntiy photo = new PhotoEntiy();
							
							JSONObject photoObj = (JSONObject) photoAy.get(j);
							photo.setPhotoId(Integer.parseInt(photoObj.getString("id")));
							// The path joins the file separator, "car", the decrypted customer id
							// and the file name; for example, id 5 and "a.jpg" give "/car/5/a.jpg"
							// where the separator is '/'.
							photo.setPhotoPath(File.separator + "car"
									+ File.separator + des.decrypt(sp.getString("customId", "")) + File.separator
									+ photoObj.getString("carphotos"));
							photoList.add(photo);
							
							// A second, separate entry for the same photo goes into carPhotoList
							// and carries the car id, so the flat list can be matched back to its
							// car.
							PhotoEntiy photos = new PhotoEntiy();
							photos.setPhotoPath(File.separator + "car"
									+ File.separator + des.decrypt(sp.getString("customId", "")) + File.separator
									+ photoObj.getString("carphotos"));
							photos.setId(car.getCarId());
							
							photos.setPhotoId(photo.getPhotoId());
							carPhotoList.add(photos);
							// Only the first photo of each car becomes its display entry; a car
							// with an empty carphoto array adds nothing to showPhotoList.
							if(j==0){
								PhotoEntiy showPhoto = new PhotoEntiy();
								showPhoto.setPhotoPath(File.separator + "car"
										+ File.separator + des.decrypt(sp.getString("customId", "")) + File.separator
										+ photoObj.getString("carphotos"));
								showPhoto.setId(car.getCarId());
								
								showPhoto.setPhotoId(photo.getPhotoId());
								showPhotoList.add(showPhoto);
							}
						}
						// The car's own photo set holds the entries that carry no car id.
						car.setCarphoto(photoList);
						carList.add(car);
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean saveInfo(Context context, Customer customer) {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.perfectOne;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		try {
			// The payload is whatever Customer.toString() produces, encrypted with the shared des
			// field and sent as data.
			params.add(new BasicNameValuePair("data", des.encrypt(customer
					.toString())));
			params.add(new BasicNameValuePair("id", sp.getString("customId", "")));
			params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
			String json = Conection.httpJson(url, params);
			// Returns true only for state "1"; a missing reply, unparsable JSON or an encoding
			// error all end in false.
			if (json != null) {
				try {
					JSONObject obj = new JSONObject(json);
					if ("1".equals(obj.getString("state"))) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 添加车信息
	 * 
	 * @param context
	 * @param car
	 * @return
	 */
	public static JSONObject saveCar(Context context, File[] files, Car car) {
		String path = "http://203.0.113.10:8080/app" + ConectionURL.carSave;
		JSONObject obj = new JSONObject();
		try {
			obj.put("carNumber", car.getCarNumber());
			obj.put("carType", car.getCarType());
			obj.put("carBand", car.getCarBand());
			// carPrice is sent here as text, while updateCar puts the numeric value.
			obj.put("carPrice", car.getCarPrice()+"");

			// A local DESUtil instance is used, so the shared static des field is neither read nor
			// changed here.
			DESUtil des = new DESUtil();
			Map<String, Object> parame = new HashMap<String, Object>();

			parame.put("data", des.encrypt(obj.toString()));
			parame.put("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g==");
			parame.put("id",
					context.getSharedPreferences("config", Context.MODE_PRIVATE)
							.getString("customId", ""));
			// Sent as a multipart upload, so the car photos travel in the same request as the
			// encrypted data.
			String json = UploadUtil.post(path, parame, files);
			JSONObject jsonObj = new JSONObject(json);
			// Both state "1" and "2" count as accepted, and the whole reply is returned for the
			// caller to inspect; any other state or a caught exception gives null.
			if ("1".equals(jsonObj.get("state")) || "2".equals(jsonObj.get("state"))) {
				return jsonObj;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 修改用户车信息和图片
	 * 
	 * @param deleteIndex
	 * @param files
	 * @param car
	 */
	public static boolean updateCar(List<Integer> deleteIndex,
			File[] files, Car car) throws Exception {
		String url = "http://203.0.113.10:8080/app" + ConectionURL.carUpdate;
		Map<String, Object> parame = new HashMap<String, Object>();
		des = DesAndBase64.getDes();
		JSONObject object = new JSONObject();
		object.put("carId", car.getCarId());
		object.put("carNumber", car.getCarNumber());
		object.put("carType", car.getCarType());
		object.put("carBand", car.getCarBand());
		object.put("carPrice", car.getCarPrice());
		
		parame.put("update", des.encrypt(object.toString()));

		StringBuffer deleString = new StringBuffer();
		// Builds a comma list of the photo ids to delete, skipping -1 entries and leaving a
		// trailing comma; for example, [3, -1, 7] gives "3,7,".
		for (int i = 0; i < deleteIndex.size(); i++) {
			if(deleteIndex.get(i) != -1){
				deleString.append(deleteIndex.get(i)+",");
			}
		}
		// When nothing is left to delete, including for an empty list, the encrypted string "0" is
		// sent instead.
		if(deleString.length() != 0){
			parame.put("deldate", des.encrypt(deleString.toString()));
		}else{
			parame.put("deldate", des.encrypt("0"));
		}
		// The car id appears twice: inside the encrypted update object and again on its own as
		// carIds.
		parame.put("carIds", des.encrypt(car.getCarId()+""));
		parame.put("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g==");
		String json = UploadUtil.post(url, parame, files);

		JSONObject jsonObj = new JSONObject(json);
		// Unlike in saveCar, only state "1" counts, and failures propagate as exceptions instead
		// of being caught.
		if ("1".equals(jsonObj.get("state"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 上传头像
	 * @param files
	 */
	public static boolean uploadIcon(Context context,File[] files){
		String url =  "http://203.0.113.10:8080/app"+ConectionURL.perfectTwo;
		Map<String, Object> parame = new HashMap<String, Object>();
		// The avatar request names the customer only by the stored id; the image itself travels as
		// the uploaded files.
		parame.put("id", context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("customId", ""));
		parame.put("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g==");
		boolean r = false;
		// Network and JSON errors are printed and leave the result false.
		try {
			String json = UploadUtil.post(url, parame, files);
			JSONObject jsonObj = new JSONObject(json);
			if ("1".equals(jsonObj.get("state"))) {
				r = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 得到用户头像
	 * @param key 头像文件名
	 * @param context
	 * @return 下载失败时返回上一次得到的头像
	 * @throws Exception
	 */
	public static Bitmap getIcon(String key,Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		des =  DesAndBase64.getDes();
		// The stored id is decrypted to build the download path; for example, id 5 and key "b.png"
		// give album/customer/5/b.png.
		String id = des.decrypt(sp.getString("customId", ""));
		URL iconUrl = new URL("http://203.0.113.10:8080/album/customer/" + id+"/"+key);
		HttpURLConnection conn = (HttpURLConnection) iconUrl.openConnection();
		// Only a 200 reply replaces the cached bitmap. BitmapFactory.decodeStream returns null for
		// data it cannot decode, and that null then becomes the cached value.
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			iconbitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			conn.disconnect();
		}
		return iconbitmap;
	}

	/**
	 * 修改用户支付密码
	 * @param context
	 * @param pay
	 * @return
	 * @throws Exception
	 */
	public static boolean updatePay(Context context,String pay) throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.updatePay;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This line uses the shared des field without setting it, so an earlier call must have
		// assigned it; the customer id goes as stored.
		params.add(new BasicNameValuePair("pays",des.encrypt(pay)));
		params.add(new BasicNameValuePair("customerIds",FeedbackConnection.getCustomId(context)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String result = null;
		
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			if("1".equals(json.get("state"))) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
		
	}

	/**
	 * 查询我的券
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static JSONObject findChit(Context context) throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.findMyChit;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ids",FeedbackConnection.getCustomId(context)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String result = null;
		
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			// State "-1" is passed back as well as "1", so the caller gets the reply object in
			// both cases and must check state itself; other states or no reply give null.
			if("1".equals(json.get("state")) || "-1".equals(json.get("state"))) {
				return json;
			}else {
				return null;
			}
			
		}else {
			return null;
		}
	}
	
	/**
	 * 查询积分
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getIntegral(Context context)throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.findIntegral;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ids",FeedbackConnection.getCustomId(context)));
		params.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String result = null;
		
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			// Uses the same acceptance rule as findChit: the reply is returned for state "1" or
			// "-1".
			if("1".equals(json.get("state")) || "-1".equals(json.get("state"))) {
				return json;
			}else {
				return null;
			}
			
		}else {
			return null;
		}
	}

	/**
	 * 判断是否有最新版本
	 * @param versionName 当前程序版本名
	 * @param versionCode 当前版本号
	 * @return 服务器返回的state不为0时返回结果,否则返回null
	 * @throws Exception 
	 */
	public static JSONObject isUpdate(String versionName, int versionCode) throws Exception {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.isUpdate;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Unlike most requests here, this one carries no str token, and type is always "2".
		params.add(new BasicNameValuePair("version", versionName));
		params.add(new BasicNameValuePair("code", versionCode+""));
		params.add(new BasicNameValuePair("type", "2"));
		
		String result = null;
		result = Conection.httpJson(url, params);
		
		JSONObject json;
		if(result!=null) {
			json = new JSONObject(result);
			// The test is inverted here: state "0" gives null, and every other state returns the
			// full reply.
			if("0".equals(json.get("state"))) {
				return null;
			}else {
				return json;
			}
			
		}else {
			return null;
		}
	}
	
	/**
	 * 根据车主电话得到车主的车牌号
	 * @param phone
	 * @return
	 * @throws JSONException 
	 */
	public static JSONObject findCarNumber(String phone) throws JSONException {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.findByPhone;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The phone is encrypted with the static DesAndBase64.encrypt, not a DESUtil instance.
		params.add(new BasicNameValuePair("phones",DesAndBase64.encrypt(phone)));
		String result = null;
		
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			if("1".equals(json.get("state")) || "-1".equals(json.get("state"))) {
				return json;
			}else {
				return null;
			}
			
		}else {
			return null;
		}
	}

	/**
	 * 赠送好友
	 * @param customerId 好友id
	 * @param mum  赠送数量
	 * @param context
	 * @return
	 * @throws JSONException 
	 */
	public static boolean give(String customerId, String mum,
			Context context) throws JSONException {
		String url = "http://203.0.113.10:8080/app"+ConectionURL.give;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the friend's id is encrypted; the amount is sent as plain text and the sender's id
		// as stored.
		params.add(new BasicNameValuePair("cIds",DesAndBase64.encrypt(customerId)));
		params.add(new BasicNameValuePair("money",mum));
		params.add(new BasicNameValuePair("customerIds",FeedbackConnection.getCustomId(context)));
		
		String result = null;
		result = Conection.httpJson(url, params);
		if(result!=null) {
			JSONObject json = new JSONObject(result);
			// Only state "1" counts as a completed gift; any other state or no reply gives false.
			if("1".equals(json.get("state"))) {
				return true;
			}else {
				return false;
			}
			
		}else {
			return false;
		}
	}
}
