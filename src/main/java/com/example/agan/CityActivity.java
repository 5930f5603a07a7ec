/*
 * Shows the cities of a province passed in by the caller and is the step before AreaActivity. A
 * worker thread fetches the cities and fills cityCode, then posts the names with what 2, and the
 * handler copies them into cityList on the main thread. Both lists are built in the same order, so
 * one row position indexes both. Tapping a city opens AreaActivity with that city's code and
 * combined name, using request 100. When that screen returns result 20, this one returns the same
 * data with code 20 and finishes, so the chosen address passes up the chain.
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

public class CityActivity extends BaseActivity {

	private ListView city;
	private String provinceId, provinceName;
	private ArrayList<String> cityList, cityCode;
	private AddressAdapter cityAdapter;

	/**
	 * This runs on the main thread, so cityList is only changed here. cityCode, however, is
	 * assigned on the worker before this message is sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				cityList.clear();
				cityList.addAll((ArrayList<String>) msg.obj);
				cityAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		provinceId = getIntent().getStringExtra("provinceId");
		provinceName = getIntent().getStringExtra("provinceName");
		initTitleBar(R.drawable.icon_back, "请选择城市", -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		city = (ListView) findViewById(R.id.city);
		cityList = new ArrayList<String>();
		cityAdapter = new AddressAdapter(cityList, this);
		city.setAdapter(cityAdapter);
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CityActivity.this, AreaActivity.class);
				// The position is valid in cityCode because the rows shown come from names built
				// in the same loop as cityCode.
				intent.putExtra("cityId", cityCode.get(position));
				// The province name is put in front: province "P" and city "Q" give "PQ".
				// AreaActivity then adds the area, which gives "PQR".
				intent.putExtra("cityName", provinceName + cityList.get(position));
				startActivityForResult(intent, 100);
			}
		});

		thread = new Thread() {
			public void run() {
				try {
					getCity();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only result code 20 is forwarded. Backing out of AreaActivity gives a different code,
		// and this screen stays open so the user can choose another city.
		if (resultCode == 20) {
			Intent intent = new Intent();
			intent.putExtra("addr", data.getStringExtra("addr"));
			setResult(20, data);
			finish();
		}
		// The superclass call runs in both branches, including after finish has been requested.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Thread thread;

	@Override
	protected void onDestroy() {
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Works like the area lookup but sends provinceCode, and each element must have both a name
	 * and a code.
	 */
	private void getCity() throws JSONException, UnsupportedEncodingException {
		String urlString = "http://203.0.113.10:8080/server" + ConectionURL.city;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("provinceCode", provinceId));
		params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String dataString = Conection.httpJson(urlString, params);
		if (dataString == null) {
			return;
		}
		JSONObject json = new JSONObject(dataString);
		if ("1".equals(json.getString("state"))) {
			JSONArray citys = (JSONArray) json.get("message");
			// A new list is assigned on every call, so codes from an earlier response are not kept
			// alongside the new names.
			cityCode = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < citys.length(); i++) {
				JSONObject jso = (JSONObject) citys.get(i);
				names.add(jso.getString("name"));
				cityCode.add(jso.getString("code"));
			}
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = names;
			handler.sendMessage(message);
		}
	}

}
