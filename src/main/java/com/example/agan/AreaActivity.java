/*
 * Lets the user pick an area inside a city chosen on an earlier screen. onCreate reads the city id
 * and name from the launching intent, binds the list to areaList and starts a worker thread that
 * fetches the area names. The worker posts the names to the handler with what 1, and the handler
 * swaps them into areaList on the main thread. Tapping a row returns the city name joined to the
 * area name under "addr" with result code 20, then closes the screen.
 */
package com.example.agan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdalix.xyk.adapter.AddressAdapter;
import com.obdalix.xyk.base.BaseActivity;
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

public class AreaActivity extends BaseActivity {

	private ListView area ;
	private String cityId, cityName ;
	private ArrayList<String> areaList ;
	private AddressAdapter areaAdapter ;
	
	/**
	 * This handler runs on the main thread, so only the main thread touches areaList and the
	 * adapter; the worker sends a separate list in msg.obj instead of editing areaList itself.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				areaList.clear();
				areaList.addAll((ArrayList<String>) msg.obj);
				areaAdapter.notifyDataSetChanged();
				break;
			}
		}
	} ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initTitleBar(R.drawable.icon_back, "请选择地区", -1, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		cityId = getIntent().getStringExtra("cityId") ;
		cityName = getIntent().getStringExtra("cityName");
		area = (ListView)findViewById(R.id.area);
		areaList = new ArrayList<String>();
		// The adapter holds this same areaList, so the handler must clear and refill it rather
		// than replace it, or notifyDataSetChanged would not show the new rows.
		areaAdapter = new AddressAdapter(areaList, this);
		area.setAdapter(areaAdapter);
		area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent() ;
				// There is no separator: a city name "AB" and an area "C" give "ABC".
				data.putExtra("addr", cityName + areaList.get(position));
				// CityActivity looks for result code 20 and passes the address further back.
				setResult(20, data);
				finish();
			}
		}); 
		
		thread = new Thread(){
			public void run(){
				try {
					getArea() ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		} ;
		thread.start() ; 
	}
	private Thread thread ;
	@Override
	protected void onDestroy() {
		try {
			thread.interrupt() ;	
			thread = null ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Sends the city code with a fixed str value. A null response, or a state other than "1",
	 * posts nothing, so the list stays empty. Each element of message must be an object with a
	 * name, otherwise the JSONException ends the thread through the catch in run.
	 */
	private void getArea() throws UnsupportedEncodingException, JSONException{
		String urlString = "http://203.0.113.10:8080/server"+ConectionURL.area ;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cityCode", cityId));
		params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String dataString = Conection.httpJson(urlString, params) ;
		if (dataString == null) {
			return;
		}
		JSONObject json = new JSONObject(dataString) ;
		if("1".equals(json.getString("state"))){
			JSONArray areas = (JSONArray) json.get("message")  ;
			ArrayList<String> names = new ArrayList<String>();
			for(int i=0 ;i<areas.length() ; i++){
				JSONObject jso = (JSONObject) areas.get(i) ;
				names.add(jso.getString("name")) ;
			}
			Message message = handler.obtainMessage() ;
			message.what = 1 ;
			message.obj = names ;
			handler.sendMessage(message);
		}
	}

}
