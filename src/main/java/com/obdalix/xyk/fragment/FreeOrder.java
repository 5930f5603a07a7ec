/*
 * Shows a paged list of orders in a pull-to-refresh list. setData fetches one page, decrypts and
 * parses it on the calling thread, then posts the result to handler, which merges it into the
 * shared list and re-sorts it newest first. The first page loads when the view is created,
 * pull-down reloads page 1, and load-more advances page, checking it against the total the server
 * last reported. The page and total fields are shared between these background tasks and setData.
 */
package com.obdalix.xyk.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdalix.view.FreshListView;
import com.obdalix.xyk.adapter.FreeOrderAdapter;
import com.obdalix.xyk.connection.FreeConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Order;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeOrder extends Fragment implements OnRefreshListener {

	private ArrayList<Order> list;
	protected static final int NO_MORE = 0;
	protected static final int FRESH = 2;
	private int rows = 7;
	private int page = 1;
	/**
	 * Total order count from the last successful response; stays 0 until one arrives.
	 */
	private int total = 0;
	private FreshListView orders;
	private FreeOrderAdapter adapter;
	private Thread thread;
	private DESUtil des;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appointment_order, null);

		list = new ArrayList<Order>();
		orders = (FreshListView) view.findViewById(R.id.orders);
		orders.setOnRefreshListener(this);
		adapter = new FreeOrderAdapter(getActivity(), list);
		orders.setAdapter(adapter);
		// setData runs its request on whatever thread calls it, so the first load is started on a
		// thread of its own.
		thread = new Thread() {
			@Override
			public void run() {
				setData(rows, page);
			};
		};
		thread.start();
		return view;
	}
	@Override
	public void onDestroy() {
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Loads one page of orders; the "rows" field of the response is DES-encrypted JSON.
	private void setData(int rows, int page) {
		try {
			JSONObject jsonObject = FreeConnection.freeOrder(getActivity(),
					page, rows);
			if (jsonObject != null) {
				total = jsonObject.getInt("total");
				String rowse = jsonObject.getString("rows");
				des = DesAndBase64.getDes();
				String deStr = des.decrypt(rowse);
				JSONArray array = new JSONArray(deStr);
				ArrayList<Order> pageList = new ArrayList<Order>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject order = (JSONObject) array.get(i);
					System.out.println(order);
					Order o = new Order();
					o.setStore_name(order.getString("storeName"));
					// Response keys, including tiems, are read as they stand; a missing key
					// throws, and the catch below drops the whole page.
					o.setOrder_time(order.getString("tiems"));
					o.setOrder_number(order.getString("number"));
					o.setOrder_statue(Integer.parseInt(order.getString("status")));
					o.setService(order.getString("itemsName"));
					pageList.add(o);
				}
				Message m = handler.obtainMessage();
				m.what = 20;
				// The page number travels with the message so the handler knows whether to replace
				// or append.
				m.arg1 = page;
				m.obj = pageList;
				handler.sendMessage(m);
			
			} else {
				Message m = handler.obtainMessage();
				// A null response is reported as what 7, which shows the no-data toast and leaves
				// the list as it was.
				m.what = 7;
				handler.sendMessage(m);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 20: data loaded, NO_MORE: no more pages, 7: no data
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:

				// Page 1 replaces the list so a refresh does not duplicate orders; later pages are
				// appended before the re-sort.
				if (msg.arg1 == 1) {
					list.clear();
				}
				list.addAll((ArrayList<Order>) msg.obj);
				Collections.sort(list, new ReverseSort());
				adapter.setOrderList(list);
				break;
			case NO_MORE:
				ToastUtil.show(getActivity(), "已是最后一条");
				break;
			case 7:
				ToastUtil.show(getActivity(), "暂无数据");
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(2000);
				page = 1;
				// Since page was just set to 1, both bounds checks always pass and page 1 is
				// always reloaded.
				if (total % rows == 0) {

					if (total == 0 || page <= total / rows) {
						setData(rows, 1);
					}
				} else {
					if (page <= total / rows + 1) {
						setData(rows, 1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				orders.hideHeaderView();
			}
		}.execute();

	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(5000);
				// Worked example with rows 7: total 15 leaves a remainder, so the last page is
				// 15/7+1 = 3; total 14 divides evenly, so the last page is 2. Going past the last
				// page posts NO_MORE and undoes the increment.
				page++;
				if (total % rows == 0) {

					if (page <= total / rows) {

						setData(rows, page);
					} else {
						Message m = handler.obtainMessage();
						m.what = NO_MORE;
						handler.sendMessage(m);
						page--;
					}
				} else {
					if (page <= total / rows + 1) {
						setData(rows, page);
					} else {
						Message m = handler.obtainMessage();
						m.what = NO_MORE;
						handler.sendMessage(m);
						page--;
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// setData has already returned here, so the page's message was queued on handler
				// before this runs.
				adapter.notifyDataSetChanged();
				orders.hideFooterView();

			}
		}.execute();

	}

}
