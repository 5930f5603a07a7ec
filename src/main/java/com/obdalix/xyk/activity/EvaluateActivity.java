/*
 * Lists car-wash records the user can review, loaded once on a background thread in onCreate. The
 * thread decrypts two JSON arrays from the response ("items" and "order") and maps both into
 * Evaluate objects in the shared evaluates list. It sorts that list and posts message 1 so the
 * handler hands it to the adapter on the UI thread. Tapping a row opens a different screen
 * depending on whether the record has already been reviewed.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdalix.xyk.adapter.EvaluateAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.EvaluateConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Evaluate;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener{
	//分页查询列表参数
	private int rows=7;
	private int page=1;
	private int total=0;
	
	private ListView list;
	private Thread thread;
	private List<Evaluate> evaluates;
	private EvaluateAdapter adapter;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initTitleBar(R.drawable.icon_back, "洗车评价", -1, this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));	
		ExitApplication.getInstance().addActivity(this);
		
		list=(ListView) findViewById(R.id.evaluate);
		evaluates=new ArrayList<Evaluate>();
		//把查询信息填进去
		adapter=new EvaluateAdapter(evaluates, this);
		list.setAdapter(adapter);
		// Status 1 opens HasEvaluateActivity under the extra "store". Status 0 opens
		// NotEvaluateActivity under "evaluate" and closes this list. Any other status does
		// nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 已评论跳转页面
				if (evaluates.get(position).getStatus()==1) {
					Intent intent=new Intent(EvaluateActivity.this, HasEvaluateActivity.class);
					intent.putExtra("store", (Serializable)evaluates.get(position));
					startActivity(intent);
				}else if (evaluates.get(position).getStatus()==0) {
					// 未评论跳转页面
					Intent intent=new Intent(EvaluateActivity.this, NotEvaluateActivity.class);
					intent.putExtra("evaluate", (Serializable)evaluates.get(position));
					startActivity(intent);
					finish();
				}
				
				
			}
		});
		ImageView backImageView=(ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);

		// The same evaluates list the adapter holds is cleared and refilled here. Any exception,
		// including a failed decrypt or a missing JSON key, is only printed, and the handler is
		// not notified.
		thread=new Thread(){
			public void run() {
				JSONObject ojb;
				JSONArray itemde;
				int i;
				try {
					JSONObject jsonObject=EvaluateConnection.findEvaluate(EvaluateActivity.this);
					if (jsonObject!=null) {
						DESUtil desUtil=DesAndBase64.getDes();
						evaluates.clear();
						// Entries from "items" get type 1 and read their date from "tiems" and
						// their order number from "number".
						String freestring = jsonObject.getString("items");
						itemde=new JSONArray(desUtil.decrypt(freestring));
						for (i = 0; i < itemde.length(); i++) {
							ojb = (JSONObject) itemde.get(i);
							Evaluate evaluate=new Evaluate();
							evaluate.setStore_name(ojb.getString("storeName"));
							evaluate.setStoreId(ojb.getInt("storeId"));
							evaluate.setId(ojb.getInt("id"));
							String iconString=ojb.getString("storePhoto");
							// The icon is a relative path built from the store id. For example,
							// storeId 12 with storePhoto "a.jpg" gives "/store/12/a.jpg".
							evaluate.setIcon("/store/"+evaluate.getStoreId()+"/"+iconString);
							evaluate.setDate(ojb.getString("tiems"));
							evaluate.setStatus(ojb.getInt("est"));
							evaluate.setOrderNumber(ojb.getString("number"));
							evaluate.setType(1);
							evaluates.add(evaluate);
						}
						// Entries from "order" get type 2. They read their date from "overbooking"
						// and their number from "orderNumber", so the two sources use different
						// key names for the same fields.
						String orderStr=jsonObject.getString("order");
						JSONArray orderArray=new JSONArray(desUtil.decrypt(orderStr));
						for (i = 0; i < orderArray.length(); i++) {
							ojb = (JSONObject) orderArray.get(i);
							Evaluate evaluate=new Evaluate();
							evaluate.setStore_name(ojb.getString("storeName"));
							evaluate.setStoreId(ojb.getInt("storeId"));
							evaluate.setId(ojb.getInt("id"));
							String iconString=ojb.getString("storePhoto");
							evaluate.setIcon("/store/"+evaluate.getStoreId()+"/"+iconString);
							evaluate.setDate(ojb.getString("overbooking"));
							evaluate.setStatus(ojb.getInt("est"));
							evaluate.setOrderNumber(ojb.getString("orderNumber"));
							evaluate.setType(2);
							evaluates.add(evaluate);
						}
						 // Both sources are merged into one list and sorted with ReverseSort1
						 // before the UI is told to refresh.
						 Collections.sort(evaluates, new ReverseSort1());
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);	
					}else {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(EvaluateActivity.this, "网络异常");
							};
						});
					}
					
					} catch (Exception e) {
									e.printStackTrace();
					}
				}
			};
			thread.start();
		}

	/**
	 * Message 1 passes the filled list to the adapter on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setList(evaluates);
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Interrupts the loader thread and clears the reference. Any exception here is printed so
		// that super.onDestroy still runs.
		try {
			thread.interrupt();
			thread=null;
		} catch (Exception e) {
				e.printStackTrace();
		}
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		finish();	
	}
}
