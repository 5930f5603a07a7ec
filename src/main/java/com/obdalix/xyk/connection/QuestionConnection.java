/*
 * Fetches pages of questions for an area, and sends a like for a question on behalf of the current
 * customer. Both calls post form pairs through Conection.httpJson, together with the customer id
 * from FeedbackConnection.getCustomId and the fixed "str" pair. They then read the reply's
 * "state".
 */
package com.obdalix.xyk.connection;

import android.content.Context;

import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 问答模块请求数据
 */
public class QuestionConnection {
	/**
	 * 查询所有的问题
	 * @param areas 区域
	 * @param rows 数据行数
	 * @param page 数据页数
	 * @param context 上下文环境
	 * @return 网络异常时返回state为-3的对象
	 * @throws Exception
	 */
	public static JSONObject questionFind(String areas,int rows,int page,Context context) throws Exception{
		
		String url="http://203.0.113.10:8080/Forrest_H"+ConectionURL.questionFind;
		
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("rows", rows+""));
		pair.add(new BasicNameValuePair("page", page+""));
		pair.add(new BasicNameValuePair("areas", areas));
		pair.add(new BasicNameValuePair("customerIds", FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("str","+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
		// A null reply is turned into a local object with state "-3". This lets callers tell an
		// absent reply apart from a server refusal, which returns null.
		if(json==null){
			JSONObject jsons=new JSONObject();
			jsons.put("state", "-3");
			return jsons;
		}
		// Only state "1" hands back the parsed reply; any other state gives null.
		if(json!=null){
			JSONObject jsons= new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return jsons;
			}
		}
	
		return null;	
	}
	/**
	 * 给问题点赞
	 * @param context 上下文环境
	 * @param questionId 问题编号
	 * @return
	 * @throws Exception 
	 */
	public static boolean answer(Context context,int questionId) throws Exception{
		
		String url = "http://203.0.113.10:8080/Forrest_H"+ConectionURL.answer;
		
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("questionId", questionId+""));
		// Here the customer id goes in a pair named "id", not "customerIds" as in questionFind.
		pair.add(new BasicNameValuePair("id", FeedbackConnection.getCustomId(context)));
		pair.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		
		String json = Conection.httpJson(url, pair);
		if(json!=null){
			JSONObject jsons = new JSONObject(json);
			if("1".equals(jsons.getString("state"))){
				return true;
			}
		}
		
		return false;
	}
}
