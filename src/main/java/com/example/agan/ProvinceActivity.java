/*
 * Shows the first step of choosing a place of residence, the province list. A background thread
 * posts the request to the province URL and parses the JSON reply into parallel lists of names and
 * codes. It hands the names to the main-thread handler, which refills the list behind the adapter.
 * Tapping a row opens CityActivity with that row's code and name and waits for a result. Result
 * code 20 is passed back unchanged to this screen's caller, and this screen then closes. A missing
 * reply or a parse failure reaches the handler as message 2, which shows a toast.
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
import com.obdalix.xyk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProvinceActivity
 * @Description: 选择居住地第一步：选择省份，再进入城市、地区选择
 */
public class ProvinceActivity extends BaseActivity {

	/**
	 * The ListView whose rows are drawn by provinceAdapter from provinceList.
	 */
	private ListView province;
	/**
	 * provinceList and provinceCode are parallel, so index i of one matches index i of the other
	 * and a row position selects both. provinceList is the same object the adapter was built with.
	 */
	private ArrayList<String> provinceList, provinceCode;
	private AddressAdapter provinceAdapter;
	private Thread thread;

	/**
	 * Runs on the main thread. Message 1 carries the new province names and message 2 reports a
	 * network or parse failure.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is cleared and refilled in place rather than replaced, because the
				// adapter keeps the reference it was given in onCreate and would otherwise go on
				// showing the old list.
				provinceList.clear();
				provinceList.addAll((ArrayList<String>) msg.obj);
				provinceAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastUtil.show(ProvinceActivity.this, "网络异常");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		initTitleBar(R.drawable.icon_back, "请选择省份", -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		province = (ListView) findViewById(R.id.province);
		provinceList = new ArrayList<String>();
		provinceCode = new ArrayList<String>();
		provinceAdapter = new AddressAdapter(provinceList, this);
		province.setAdapter(provinceAdapter);
		province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes both parallel lists, so the code and the name sent to
				// CityActivity belong to the same province.
				Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
				intent.putExtra("provinceId", provinceCode.get(position));
				intent.putExtra("provinceName", provinceList.get(position));
				// Request code 100 is not checked in onActivityResult; only the result code
				// decides what happens.
				startActivityForResult(intent, 100);
			}
		});

		// The request runs off the main thread because Android does not allow network access on
		// it. Results come back only through the handler.
		thread = new Thread() {
			public void run() {
				try {
					getProvince();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 城市、地区选择完成后把地址交回编辑资料界面
		if (resultCode == 20) {
			// Hands the city and district data received from CityActivity straight to this
			// activity's caller, so the whole address chain unwinds in one step.
			setResult(20, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try {
			// Interrupts the loading thread and drops the reference when the screen goes away.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void getProvince() throws JSONException {
		String urlString = "http://203.0.113.10:8080/server" + ConectionURL.province;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
		String dataString = Conection.httpJson(urlString, params);
		// A null reply is treated as a network failure and shown as a toast.
		if (dataString == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		JSONObject json = new JSONObject(dataString);
		// Only state "1" fills the list. Any other state sends no message, so the list stays empty
		// and no toast appears.
		if ("1".equals(json.getString("state"))) {
			JSONArray provinces = (JSONArray) json.get("message");
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> codes = new ArrayList<String>();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject jso = (JSONObject) provinces.get(i);
				names.add(jso.getString("name"));
				codes.add(jso.getString("code"));
			}
			// The codes replace provinceCode as a whole, while the names travel through the
			// handler. Both come from the same loop, so their positions line up.
			provinceCode = codes;
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = names;
			handler.sendMessage(message);
		}
	}

}
