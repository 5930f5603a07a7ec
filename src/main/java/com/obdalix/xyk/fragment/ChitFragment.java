/*
 * Lists vouchers (Chit) offered in the user's current city, paged from
 * CalculateConnection.findFavor in a FreshListView with pull-to-refresh and load-more. Loading
 * waits for a Baidu location fix: the listener stores the city in addr and starts a thread that
 * calls setData for the current page. setData runs synchronously on the background thread that
 * calls it. It decrypts the DES-protected row list, builds Chit objects and posts them to handler,
 * which clears the list for page 1 and appends later pages. The refresh callbacks call setData
 * from AsyncTask threads with the addr left by the last fix.
 */
package com.obdalix.xyk.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdalix.view.FreshListView;
import com.obdalix.xyk.activity.ChitDetailActivity;
import com.obdalix.xyk.adapter.ChitAdapter;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Chit;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.agan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代金券
 */
public class ChitFragment extends Fragment implements OnRefreshListener {
	/**
	 * Holds only the thread started by the latest location callback; it stays null until a fix
	 * arrives.
	 */
	private Thread thread;
	private FreshListView stores;

	/**
	 * Updated on every fix; only the city in addr is sent to the server.
	 */
	private double latitude;
	private double longitude;

	private String addr;

	private ArrayList<Chit> chitList;

	private ChitAdapter chitAdapter;

	private LocationClient locationClient;

	protected static final int NO_MORE = 8;

	protected static final int NO_DATA = 9;

	/**
	 * Seven rows per page; the paging checks divide total by it.
	 */
	private int rows=7;
	private int page=1;

	/**
	 * Row count from the last successful response; while it is 0, the pull-refresh check always
	 * reloads page 1.
	 */
	private int total=0;
	
	
	/**
	 * what 0 means findFavor returned null, and what 1 carries a page in obj with its page number
	 * in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:
				ToastUtil.show(getActivity(), "网络异常");
				break;
			case 1:
				if (msg.arg1 == 1) {
					chitList.clear();
				}
				chitList.addAll((ArrayList<Chit>) msg.obj);
				chitAdapter.setList(chitList);
				
				break;
			case NO_MORE:
				ToastUtil.show(getActivity(), "已是最后一条");
				break;
			case NO_DATA:
				ToastUtil.show(getActivity(), "暂无数据");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Initializes the Baidu map SDK with the application context before the layout is inflated
		// and the location client is created.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.chit, container, false);
		
		chitList = new ArrayList<Chit>();

		stores = (FreshListView) view.findViewById(R.id.stores);

		chitAdapter = new ChitAdapter(stores,chitList, getActivity());

		stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				
				// The list position is lowered by one before indexing chitList, and the chosen
				// Chit is passed whole as the "chit" extra.
				Chit chit=chitList.get(positon-1);
				
				Intent intent=new Intent(getActivity(),ChitDetailActivity.class);
				
				intent.putExtra("chit", chit);
				
				startActivity(intent);


			}
		});

		
		stores.setAdapter(chitAdapter);

		stores.setOnRefreshListener(this);

		// Nothing loads until the first location callback arrives.
		getLocation();

		return view;
	}
	
	/**
	 * Parses an epoch value in milliseconds and formats it in a fixed GMT+8 zone whatever the
	 * device zone, e.g. "0" gives "1970-01-01 08:00:00". Non-numeric text throws
	 * NumberFormatException, which setData catches, abandoning that page.
	 */
	private String formateDate(String datString ){
		long data = Long.parseLong(datString);
		Date date = new Date(data); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		return sdf.format(date);
		
	}

	/**
	 * Blocks on findFavor, so callers run it off the main thread. Any exception, including a
	 * decryption failure or a missing field, is printed and nothing is posted.
	 */
	private void setData(int rows, int pageNo) {

		try {

			JSONObject jsonObject=CalculateConnection.findFavor(rows, pageNo, addr);

			if (jsonObject!=null) {
				
				total=jsonObject.getInt("total");
				
				// The rows field holds ciphertext rather than a JSON array; it is decrypted with
				// the shared DES helper before parsing.
				String rowString=jsonObject.getString("rows");
				
				DESUtil des=DesAndBase64.getDes();
				
				String rowStringUse=des.decrypt(rowString);
				
				JSONArray array=new JSONArray(rowStringUse);
				ArrayList<Chit> pageList = new ArrayList<Chit>();
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo=(JSONObject) array.get(i);

					Chit chit=new Chit();
					
					// favorableTimes is epoch milliseconds and becomes the end time, while times
					// is kept as sent for the start time.
					String favorableTimes = jo.getString("favorableTimes");
					
					String formateDate = formateDate(favorableTimes);
					
					chit.setEnd_time(formateDate);
					
					chit.setStart_time(jo.getString("times"));
					
					chit.setStoreId(jo.getInt("storeId"));
					
					// num and remain are stored as strings in total and sale_number.
					chit.setTotal(String.valueOf(jo.getInt("num")));
					
					chit.setFace_value(jo.getDouble("favorableMonery"));
					
					chit.setExplain(jo.getString("content"));
					
					chit.setSale_number(String.valueOf(jo.getInt("remain")));
					
					chit.setStore_name(jo.getString("storeName"));
					
					String photo = jo.getString("photo");
				
					// Relative icon path, e.g. /store/12/a.jpg for storeId 12 and photo a.jpg.
					chit.setIcon("/store/" + chit.getStoreId() + "/" + photo);

					chit.setId(jo.getInt("id"));
					
					chit.setValue(String.valueOf(jo.getDouble("money")));
					
					chit.setStore_tel(jo.getString("phone"));
					
					pageList.add(chit);
					
				}	
				
				Message msg = handler.obtainMessage();

				msg.what = 1;
				msg.arg1 = pageNo;
				msg.obj = pageList;

				handler.sendMessage(msg);
				
			}else{
				// A null response is reported to the user as a network error.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLocation() {
		locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 允许打开GPS
		option.setIsNeedAddress(true);// 返回当前位置详细信息，默认不返回
		option.setCoorType("bd09ll");// 百度经纬度坐标系
		locationClient.setLocOption(option);
		// Every fix overwrites the coordinates and city and starts another loader thread for the
		// current page.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {

					latitude = location.getLatitude();
					longitude = location.getLongitude();

					addr = location.getCity();

					thread = new Thread() {

						public void run() {

							setData(rows,page);

						}
					};

					thread.start();
				}
			}
		});
		locationClient.start();
	}

	@Override
	public void onDestroy() {
		// Stopping the client ends location callbacks, so no new loader threads start after
		// destruction.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		// If no fix ever arrived, thread is still null and the resulting NullPointerException is
		// caught here.
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onDownPullRefresh() {

		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {

				SystemClock.sleep(2000);
				// 更新数据
				page = 1;
				
				// Same page check as load-more, with page reset to 1; unlike load-more, nothing is
				// posted when the check fails.
				if (total%rows==0) {
					
					if (total==0 || page<=total/rows) {
						// setData runs synchronously here, so its message is already posted when
						// onPostExecute hides the header.
						setData(rows, 1);
					}
					
				}else{
					
					if (page<=total/rows+1) {
						setData(rows, 1);
					}
				}

				return null;
			}

			protected void onPostExecute(Void result) {

				chitAdapter.notifyDataSetChanged();

				stores.hideHeaderView();
			};

		}.execute();

	}

	@Override
	public void onLoadingMore() {

		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {

				// Sleeps five seconds on the background thread, then advances page before checking
				// it.
				SystemClock.sleep(5000);
				page=page+1;
				
				// Example with rows 7 and total 15: 15%7 is 1, so the last page is 3, and
				// requesting page 4 posts NO_MORE and restores page to 3. With total 14 the last
				// page is 2.
				if (total%rows==0) {
					
					if (page<=total/rows) {
						setData(rows, page);
					}else {
						Message msg = handler.obtainMessage();

						msg.what = NO_MORE;

						handler.sendMessage(msg);

						page=page-1;
					}
					
				}else{
					if (page<=total/rows+1) {
						setData(rows, page);
					}else {
						Message msg = handler.obtainMessage();

						msg.what = NO_MORE;

						handler.sendMessage(msg);

						page=page-1;
					}
				}
				

				return null;
			}

			protected void onPostExecute(Void result) {
				chitAdapter.notifyDataSetChanged();
				stores.hideFooterView();
			};

		}.execute();

	}


}
