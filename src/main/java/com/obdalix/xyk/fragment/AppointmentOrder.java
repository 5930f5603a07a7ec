/*
 * Lists orders page by page in a FreshListView, with pull-down refresh and load-more. setData does
 * the request, decryption and parsing on whatever thread calls it: a plain thread at start-up and
 * the AsyncTask workers after that. It reports back through handler with a page of Order objects,
 * a no-data notice or a failed request. The handler alone changes list and pushes it to the
 * adapter. It is also given to OrderAdapter, so code there can post to it as well.
 */
package com.obdalix.xyk.fragment;

import android.content.Context;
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
import com.obdalix.xyk.adapter.OrderAdapter;
import com.obdalix.xyk.connection.MyOrderConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Order;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.net.ConectionURL;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentOrder extends Fragment implements OnRefreshListener {

	private FreshListView orders;
	private OrderAdapter adapter;
	private ArrayList<Order> list;
	protected static final int NO_MORE = 0;
	protected static final int FRESH = 2;
	private Thread thread;
	private DESUtil des;
	private Context context;
	private int rows =7;
	/**
	 * Last page requested. Load-more moves it forward and moves it back when the page would be
	 * past the end.
	 */
	private int page =1;
	/**
	 * Count from the last good reply. Together with rows it fixes the last page.
	 */
	private int total =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.appointment_order, null);
		list =  new ArrayList<Order>();
		orders = (FreshListView) convertView.findViewById(R.id.orders);
		orders.setOnRefreshListener(this);
		adapter = new OrderAdapter(list, getActivity(),handler);
		orders.setAdapter(adapter);
		// setData blocks on the network, so the first page is loaded on this thread and not on the
		// UI thread.
		thread = new Thread(){
			public void run() {
				setData(rows,page);
			}
		};
		thread.start();
		return convertView;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 20:
				if (msg.arg1 == 1) {
					list.clear();
				}
				list.addAll((ArrayList<Order>) msg.obj);
				// The whole list is sorted again after every page, so rows follow ReverseSort
				// order and not the order in which pages arrived.
				Collections.sort(list, new ReverseSort());
				adapter.setOrderList(list);
				break;
			case 15:
				ToastUtil.show(getActivity(), "暂无数据");
				break;
			case 7:
				ToastUtil.show(getActivity(), "网络异常");
				break;
			case 1:
				// arg1 is a position in list, so it must name a row that is already loaded. The
				// status is set to 0 in place, and the adapter is given the same list.
				int index=msg.arg1;
				list.get(index).setOrder_statue(0);
				adapter.setOrderList(list);
				break;
			case NO_MORE:
				ToastUtil.show(getActivity(), "已是最后一条");
				break;
			}
		}
	};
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

	private void setData(final int rows, final int page) {
		try {
			JSONObject obj = MyOrderConnection.findOrder(rows, page, getActivity(), ConectionURL.orderFind);
			
			// A null reply gets the what-7 toast. total and list stay as they were.
			if (obj == null) {
				Message msg = handler.obtainMessage();
				msg.what = 7;
				handler.sendMessage(msg);
			} else if ("-1".equals(obj.getString("state"))) {
				Message msg = handler.obtainMessage();
				msg.what = 15;
				handler.sendMessage(msg);
			} else {
				total =obj.getInt("total");
				String orderList=obj.getString("rows");
				// The DES helper is stored in a field but fetched again on every call.
				des=DesAndBase64.getDes();
				String result=des.decrypt(orderList);
				
				JSONArray order=new JSONArray(result);
				ArrayList<Order> pageList = new ArrayList<Order>();
				for(int i=0;i<order.length();i++){
					JSONObject dd= (JSONObject) order.get(i);
					Order o=new Order();
					o.setStore_name(dd.getString("storeName"));
					o.setOrder_time(dd.getString("overbooking"));
					o.setOrder_number(dd.getString("orderNumber"));
					// status is parsed from a string, so a non-numeric value sends the whole page
					// to the catch below.
					o.setOrder_statue(Integer.parseInt(dd.getString("status")));
					o.setAppointment_time(dd.getString("orderTime"));
					String storePhoto=dd.getString("storePhoto");
					// "--" gives an empty icon path. Otherwise the path is built from the store
					// id, so storeId 12 and a.jpg give /store/12/a.jpg.
					if(!"--".equals(storePhoto)){
						o.setOrder_icon("/store/"+dd.getInt("storeId")+"/"+storePhoto);
					}else{
						o.setOrder_icon("");
					}
					
					pageList.add(o);
				}
				Message msg1 = handler.obtainMessage();
				msg1.what = 20;
				// arg1 carries the page number so the handler knows that page 1 must replace the
				// list.
				msg1.arg1 = page;
				msg1.obj = pageList;
				handler.sendMessage(msg1);
			}
		} catch (Exception e) {
			// Any parse or decrypt failure drops the page with no toast.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// setData runs inside this worker and returns only after its reply is handled and
				// posted. The header is hidden once the request is over.
				SystemClock.sleep(2000);
				page = 1;
				// With page set to 1 these checks always pass, so refresh asks for page 1 again
				// even when total is 0.
				if(total%rows == 0){
				
					if(total == 0 || page<=total/rows){
						setData(rows, 1);
					}
				}else{
					if(page<=total/rows+1){
						setData(rows, 1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				orders.hideHeaderView();
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(5000);
				page++;
				// The last page is total/rows rounded up. With rows 7, total 21 allows 3 pages and
				// total 22 allows 4.
				if(total%rows == 0){
				
					if(page<=total/rows){
						setData(rows, page);
					}else{
						Message msg1 = handler.obtainMessage();
						msg1.what = NO_MORE;
						handler.sendMessage(msg1);
						// The increment is undone, so page keeps the last number that was in
						// range.
						page--;
					}
				}else{
					if(page<=total/rows+1){
						setData(rows, page);
					}else{
						Message msg1 = handler.obtainMessage();
						msg1.what = NO_MORE;
						handler.sendMessage(msg1);
						page--;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				orders.hideFooterView();
				super.onPostExecute(result);
			}

		}.execute();
	}
}
