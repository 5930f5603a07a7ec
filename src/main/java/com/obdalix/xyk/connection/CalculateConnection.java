/*
 * Fetches home-page data: paged advert and recommendation lists and a store record as raw JSON
 * through Conection.httpJson, plus store images downloaded directly over HttpURLConnection and
 * decoded to a Bitmap. The JSON methods return the reply for accepted state codes and null
 * otherwise. getCalculateInfo instead builds a local {"state":"-1"} object when no reply arrives,
 * so its callers can tell a missing reply from a rejected one.
 */
package com.obdalix.xyk.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateConnection {

	private static DESUtil des;

	/**
	 * @param rows 本页请求条数
	 * @param pageNum 第几页
	 * 
	 * @throws JSONException
	 */
	public static JSONObject getCalculateInfo(int rows, int pageNum)
			throws JSONException {
		String url = "http://203.0.113.10:8080/server" + ConectionURL.advertRows;
		// 定义参数列表
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("rows", rows + ""));
		param.add(new BasicNameValuePair("page", pageNum + ""));
		param.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String str = Conection.httpJson(url, param);
		JSONObject jo = null;
		// No reply yields a local object with state "-1"; a reply whose state is not "1" yields
		// null.
		if (str == null) {
			jo = new JSONObject();
			jo.put("state", "-1");
			return jo;
		} else {
			if (str != null) {
				jo = new JSONObject(str);
				if (jo.getString("state").equals("1")) {
					return jo;
				}
			}
		}
		return null;
	}

	// 请求门店首页图片
	@SuppressWarnings({ "deprecation", "unused" })
	public static Bitmap getStorePhoto(String imagePath)
			throws IOException {

		Bitmap bmp = null;

		String ip = "http://203.0.113.10:8080";

		// imagePath is expected to start with "/", as built in AppointmentConnection.findStore;
		// e.g. "/store/12/a.jpg" is fetched as the host followed by "/album/store/12/a.jpg".
		String url = ip + "/album" + imagePath;

		URL iconURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) iconURL.openConnection();

		// Any status other than 200 returns null without reading the body.
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving memory
			// for images without transparency.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			SoftReference softRef = new SoftReference(
					BitmapFactory.decodeStream(is, null, options)); // 把流转化为Bitmap图片

			// bmp is null when decodeStream cannot decode the stream.
			bmp = (Bitmap) softRef.get();

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bmp;
	}

	/**
	 * 请求首页推荐列表
	 * 
	 * @param rows
	 *            本页请求条数
	 * @param pageNum
	 *            请求第几页
	 * @param area
	 *            所在区县
	 */
	public static JSONObject findFavor(int rows, int pageNum, String area)
			throws JSONException {
		String url = "http://203.0.113.10:8080/server"
				+ ConectionURL.findFavor;

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("rows", rows + ""));
		param.add(new BasicNameValuePair("page", pageNum + ""));
		param.add(new BasicNameValuePair("areas", area));
		param.add(new BasicNameValuePair(
				"str",
						"+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		if (str != null) {
			JSONObject j = new JSONObject(str);
			if (j.getString("state").equals("1")
					|| j.getString("state").equals("-1")) {
				return j;
			}
		}
		return null;
	}

	/**
	 * Takes an int id and encrypts its decimal text; states "1" and "-1" both return the reply,
	 * anything else null.
	 */
	public static JSONObject FindStore(int storeId) throws Exception {
		String url = "http://203.0.113.10:8080/server"
				+ ConectionURL.findStore;

		des = DesAndBase64.getDes();

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("storeIds", des.encrypt(storeId + "")));
		param.add(new BasicNameValuePair(
				"str",
						"+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));

		String str = Conection.httpJson(url, param);
		if (str != null) {
			JSONObject j = new JSONObject(str);
			if (j.getString("state").equals("1")
					|| j.getString("state").equals("-1")) {
				return j;
			}
		}
		return null;
	}

}
