/*
 * Shows a paged list of customer evaluations for the store given by AssessForStoreActivity.storeId
 * in a pull-to-refresh list. setdate starts a new thread for every page; that thread fetches,
 * decrypts and parses the page and posts it to handler, which replaces or extends the shared list.
 * Pull-down reloads page 1, and load-more advances page within the bound given by the last
 * reported total. Only the most recently started loader thread is kept in the thread field.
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
import com.obdalix.xyk.activity.AssessForStoreActivity;
import com.obdalix.xyk.adapter.EvaluateDetailAdapter;
import com.obdalix.xyk.connection.EvaluateConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.CustomEvaluateDetail;
import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodFragment extends Fragment implements OnRefreshListener {

	private ArrayList<CustomEvaluateDetail> list;

	private EvaluateDetailAdapter adapter;
	protected static final int NO_MORE = 0;
	protected static final int FRESH = 2;
	private int rows = 7;
	private int page = 1;
	private int total = 0;
	private FreshListView allEva;
	private Thread thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appointment_order, null);
		list = new ArrayList<CustomEvaluateDetail>();
		allEva = (FreshListView) view.findViewById(R.id.orders);
		allEva.setOnRefreshListener(this);
		adapter = new EvaluateDetailAdapter(list, getActivity());
		allEva.setAdapter(adapter);
		list.clear();
		// setdate returns at once because the request runs on the thread it starts, so creating
		// the view never waits for the network.
		setdate(rows, page);
		return view;
	}

	// Loads one page of evaluations on a background thread; store replies are joined line by line.
	private void setdate(int rows, int page) {
		thread = new Thread() {
			@Override
			public void run() {
				try {
					// The rows and page used here are the method parameters, captured by the
					// anonymous thread.
					JSONObject jsonObject = EvaluateConnection.findALl(
							AssessForStoreActivity.storeId + "", rows, page,
							"1");

					// A null response or any parse failure posts nothing, so the list keeps its
					// previous contents.
					if (jsonObject != null) {
						total = jsonObject.getInt("total");
						// From here on, rows names the encrypted response string and shadows the
						// page-size parameter used in the request above.
						String rows = jsonObject.getString("rows");
						DESUtil des = DesAndBase64.getDes();
						String deStr = des.decrypt(rows);
						JSONArray array = new JSONArray(deStr);
						ArrayList<CustomEvaluateDetail> pageList = new ArrayList<CustomEvaluateDetail>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							CustomEvaluateDetail ced = new CustomEvaluateDetail();
							ced.setName(obj.getString("name"));
							ced.setDescription(obj.getString("service"));
							ced.setScore_att(obj.getDouble("attitude"));
							ced.setScore_env(obj.getDouble("surroundings"));
							ced.setScore_tech(obj.getDouble("skill"));
							ced.setTime(obj.getString("times"));
							// estFeedBack holds a JSON array encoded as a string, so it is parsed
							// a second time.
							String arrString = obj.getString("estFeedBack");
							JSONArray ar = new JSONArray(arrString);
							String context = "";
							for (int j = 0; j < ar.length(); j++) {
								JSONObject obj1 = (JSONObject) ar.get(j);
								// Each reply ends with a newline, so replies a and b become
								// "a\nb\n"; with no replies, context stays empty and no store
								// reply is set.
								context += obj1.getString("context") + "\n";
							}
							if(!"".equals(context)){
								ced.setStore_reply(context);
							}
							pageList.add(ced);
						}
						Message m = handler.obtainMessage();
						m.what = 20;
						// The page number lets the handler clear the list for page 1 and append
						// for any later page.
						m.arg1 = page;
						m.obj = pageList;
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
		thread.start();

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

	// 20: data loaded, NO_MORE: no more pages, 7: server busy
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				if (msg.arg1 == 1) {
					list.clear();
				}
				list.addAll((ArrayList<CustomEvaluateDetail>) msg.obj);
				// Unlike the order list, evaluations keep the server's order and are not
				// re-sorted.
				adapter.setList(list);
				break;
			case NO_MORE:
				ToastUtil.show(getActivity(), "已是最后一条");
				break;
			case 7:
				ToastUtil.show(getActivity(), "服务器繁忙，请稍后再试");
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
				// With page reset to 1, the checks in both branches always hold, so every
				// pull-down reloads page 1.
				page = 1;
				if (total % rows == 0) {

					if (total == 0 || page <= total / rows) {
						setdate(rows, 1);
					}
				} else {
					if (page <= total / rows + 1) {
						setdate(rows, 1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// setdate only starts a thread, so this can run before the new page has been
				// posted to handler.
				adapter.notifyDataSetChanged();
				allEva.hideHeaderView();
			}
		}.execute();
	}

	@Override
	public void onLoadingMore() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(5000);
				// The increment is undone when it passes the last page. For example, rows 7 and
				// total 21 give a last page of 3, so a fourth request shows the no-more toast and
				// page returns to 3.
				page++;
				if (total % rows == 0) {

					if (page <= total / rows) {

						setdate(rows, page);
					} else {
						Message m = handler.obtainMessage();
						m.what = NO_MORE;
						handler.sendMessage(m);
						page--;
					}
				} else {
					if (page <= total / rows + 1) {
						setdate(rows, page);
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
				adapter.notifyDataSetChanged();
				allEva.hideFooterView();
			}
		}.execute();

	}
}
