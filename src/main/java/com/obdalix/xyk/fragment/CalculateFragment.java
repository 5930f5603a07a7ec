/*
 * Shows a paged list of Calculate items from CalculateConnection in a FreshListView that supports
 * pull-to-refresh and load-more. Each fetch runs on a new worker thread. That thread parses the
 * JSON page and posts it to handler, which runs on the thread that built the fragment and either
 * replaces the list (page 1) or appends to it. The refresh callbacks wait inside an AsyncTask and
 * use the last reported total to decide whether the requested page exists. When they finish, they
 * hide the header or footer. The worker, AsyncTask and main threads all read and write page and
 * total.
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
import com.obdalix.xyk.activity.CalculateDetailActivity;
import com.obdalix.xyk.adapter.CalculateAdapter;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.entity.Calculate;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateFragment extends Fragment implements OnRefreshListener{

	private FreshListView calculates;

	private Thread thread;

	/**
	 * Public static, so the loaded rows are reachable through the class rather than an instance;
	 * onCreateView replaces it with a new empty list each time the view is built.
	 */
	public static ArrayList<Calculate> list;

	private CalculateAdapter adapter;

	protected static final int CAL = 0;

	/**
	 * Page size sent to the server; the paging checks divide total by it, so it must stay above
	 * zero.
	 */
	private int rows=4;
	/**
	 * One-based number of the last page requested; load-more advances it and steps it back when
	 * that page does not exist.
	 */
	private int page=1;

	protected static final int NO_DATA = 1;

	protected static final int NO_MORE = 2;

	/**
	 * Row count the server reported in its last successful response, written by the worker thread;
	 * stays 0 until the first page arrives.
	 */
	private int total;

	/**
	 * Bound to the looper of the thread that constructed the fragment, so list and toast work
	 * happens there while workers only post messages. what 99 is posted when the server state is
	 * "-1".
	 */
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case CAL:

				// Messages that arrive after onDestroy find adapter null and are dropped.
				if (adapter != null) {

					if (list != null) {
						// arg1 carries the page number, so page 1 (initial load or pull refresh)
						// replaces the rows while later pages append.
						if (msg.arg1 == 1) {
							list.clear();
						}
						list.addAll((ArrayList<Calculate>) msg.obj);
						adapter.setList(list);
					}

				}

				break;

			case 99:
				ToastUtil.show(getActivity(), "网络异常");
				break;
			case NO_DATA:

				ToastUtil.show(getActivity(), "已是最新");
				break;

			case NO_MORE:

				ToastUtil.show(getActivity(), "已是最后一条");
				break;
			}
		};


	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_calculate, container, false);
		calculates = (FreshListView) view.findViewById(R.id.calculates);
		list=new ArrayList<Calculate>();
		adapter = new CalculateAdapter(calculates,list, getActivity());

		try {
			calculates.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		calculates.setOnRefreshListener(this);

		calculates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				// The clicked position is lowered by one before it is passed to the detail screen
				// as "index".
				int index = positon-1;

				Intent intent = new Intent(getActivity(),
						CalculateDetailActivity.class);

				intent.putExtra("index", index);

				startActivity(intent);
			}
		});

		setCalculatesData(rows, page);

		return view;
	}



	/**
	 * Stores each new thread in thread, so onDestroy can interrupt only the most recent one. A
	 * null response posts NO_DATA, state "-1" posts 99, and otherwise every row becomes a
	 * Calculate and the page is posted as CAL. A JSONException on any row drops the whole page
	 * with no message.
	 */
	private void setCalculatesData(final int rowNum, final int pageNum) {

		thread=new Thread(){


			public void run() {

				try {
					JSONObject jsonObject = CalculateConnection.getCalculateInfo(rowNum, pageNum);

					if (jsonObject == null) {
						if (handler != null) {

							Message msg = handler.obtainMessage();

							msg.what = NO_DATA;

							handler.sendMessage(msg);

						}
					} else {

						String state = jsonObject.getString("state");

						if ("-1".equals(state)) {

							Message msg = handler.obtainMessage();
							msg.what = 99;
							handler.sendMessage(msg);

						} else {

							// Kept for the page checks in onDownPullRefresh and onLoadingMore.
							total = jsonObject.getInt("total");

							JSONArray array = jsonObject.getJSONArray("rows");
							ArrayList<Calculate> pageList = new ArrayList<Calculate>();

							for (int i = 0; i < array.length(); i++) {
								// Reuses jsonObject for the current row; the outer response is no
								// longer needed once rows has been read.
								jsonObject = (JSONObject) array.get(i);

								Calculate calculate = new Calculate();
								calculate.setId(jsonObject.getInt("id"));
								calculate.setStoreId(jsonObject.getInt("storeId"));
								calculate.setStore_name(jsonObject.getString("storeName"));
								calculate.setTitile(jsonObject.getString("title"));
								calculate.setDetail(jsonObject.getString("content"));
								calculate.setUpdate_time(jsonObject.getString("times"));
								calculate.setRead_num(jsonObject.getString("queryNum"));
								// Relative image path, e.g. storeId 12 and storePhoto a.jpg give
								// /store/12/a.jpg.
								calculate.setIcon("/store/"+jsonObject.getString("storeId")+"/"+ jsonObject.getString("storePhoto"));

								String adphotos = jsonObject.getString("adPhotos");

								// An empty ad list arrives as the literal text "[]"; anything else
								// is parsed as an array of objects that each carry a path.
								if(!"[]".equals(adphotos)){
									JSONArray pictures=new JSONArray(adphotos);
									List<PhotoEntiy>  pics=new ArrayList<PhotoEntiy>();
									for (int j = 0; j < pictures.length(); j++) {
										PhotoEntiy pe = new PhotoEntiy();
										String path= ((JSONObject) pictures.get(j)).getString("path");

										pe.setPhotoPath("/advertising/"+jsonObject.getString("storeId")+"/"+path);
										
										pics.add(pe);
									}
									calculate.setPics(pics);
									// The first ad photo becomes advPath; a parsed array with no
									// entries leaves advPath unset.
									if (pics.size()!=0) {
										calculate.setAdvPath(pics.get(0).getPhotoPath());
									}
									
									pageList.add(calculate);
									
								}else{
									// With no ads, pics is null and advPath is an empty string.
									calculate.setPics(null);
									calculate.setAdvPath("");
									pageList.add(calculate);
								}

							}

							
							if (handler != null) {
								Message msg = handler.obtainMessage();

								msg.what = CAL;
								msg.arg1 = pageNum;
								msg.obj = pageList;

								handler.sendMessage(msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		};
		thread.start();
	}


	@Override
	public void onDownPullRefresh() {

		new AsyncTask<Void, Void, Void>() {


			protected Void doInBackground(Void... params) {

				// Sleeps two seconds on the background thread before deciding what to fetch.
				SystemClock.sleep(2000);

				//更新数据
				page=1;

				// When total divides evenly by rows, the last page is total/rows; otherwise it is
				// total/rows+1. With total 0 page 1 is still fetched, so an empty list can fill.
				if (total%rows==0) {
					if (total==0 || page<=total/rows) {
						// The fetch runs on its own thread, so onPostExecute may hide the header
						// before the new page reaches the list; the handler updates it later.
						setCalculatesData(rows, 1);
					}else {
						if (handler != null) {
							Message msg = handler.obtainMessage();

							msg.what = NO_DATA;

							handler.sendMessage(msg);

						}
					}
				}else {
					if (page<=total/rows+1) {
						setCalculatesData(rows, 1);
					}else {
						if (handler != null) {
							Message msg = handler.obtainMessage();

							msg.what = NO_DATA;

							handler.sendMessage(msg);

						}
					}
				}

				return null;
			}

			protected void onPostExecute(Void result) {


				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				calculates.hideHeaderView();
			};

		}.execute();

	}

	@Override
	public void onLoadingMore() {

		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {


				// Sleeps five seconds, then advances page before checking it.
				SystemClock.sleep(5000);
				page=page+1;

				// Example with rows 4 and total 10: 10%4 is 2, so pages up to 3 load, and asking
				// for page 4 posts NO_MORE and steps page back to 3. With total 8 the last page is
				// 2.
				if (total%rows==0) {
					if (page<=total/rows) {
						setCalculatesData(rows, page);
					}else {
						if (handler != null) {
							Message msg = handler.obtainMessage();

							msg.what = NO_MORE;

							handler.sendMessage(msg);

						}
						page=page-1;
					}
				}else {
					if (page<=total/rows+1) {
						setCalculatesData(rows, page);
					}else {
						if (handler != null) {
							Message msg = handler.obtainMessage();

							msg.what = NO_MORE;

							handler.sendMessage(msg);

						}
						page=page-1;
					}
				}



				return null;
			}

			protected void onPostExecute(Void result) {


				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				calculates.hideFooterView();
			};

		}.execute();

	}

	@Override
	public void onDestroy() {

		// With adapter null, the handler ignores any page still in flight.
		adapter=null;

		try {
			// Interrupting only sets the worker's interrupt flag; a blocking read in progress is
			// not stopped by it.
			thread.interrupt();
			thread=null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

}
