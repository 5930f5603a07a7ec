/*
 * Shows one page at a time of evaluations for the store id in AssessForStoreActivity.storeId,
 * sending the filter "0" to EvaluateConnection.findALl. Each setdate call starts its own thread,
 * decrypts and parses the reply, and posts the built CustomEvaluateDetail page to handler. The
 * handler is the only place that grows or clears list. Pull-down refresh reloads page 1. Load-more
 * advances page until total says the end is reached.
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

public class BadFragment extends Fragment implements OnRefreshListener {

	private ArrayList<CustomEvaluateDetail> list;
	private EvaluateDetailAdapter adapter;
	private FreshListView allEva;
	protected static final int NO_MORE = 0;
	protected static final int FRESH = 2;
	private Thread thread;
	/**
	 * Rows per page. total divided by this, rounded up, is the last page.
	 */
	private int rows =7;
	/**
	 * Last page requested. It is moved back whenever load-more finds no next page.
	 */
	private int page =1;
	private int total =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.appointment_order, null);
		list =  new ArrayList<CustomEvaluateDetail>();
		allEva = (FreshListView) v.findViewById(R.id.orders);
		allEva.setOnRefreshListener(this);
		adapter = new EvaluateDetailAdapter(list, getActivity());
		allEva.setAdapter(adapter);
		list.clear();
		// Starts the first page load once the view and adapter are in place.
		setdate(rows,page);
		return v;
	}

	private void setdate(final int rows, final int page) {
		// The field is replaced on each call, so onDestroy can reach only the most recent thread.
		thread = new Thread() {

			public void run() {
				try {
					JSONObject obj = EvaluateConnection.findALl(AssessForStoreActivity.storeId+"", rows, page, "0");
					if (obj != null) {
						// Kept for the paging checks. A null reply changes nothing and posts
						// nothing.
						total =obj.getInt("total");
						String estReply = obj.getString("rows");
						DESUtil des=DesAndBase64.getDes();
						// rows is an encrypted string that decrypts to a JSON array.
						String reply=des.decrypt(estReply);
						
						JSONArray reply1=new JSONArray(reply);
						ArrayList<CustomEvaluateDetail> pageList = new ArrayList<CustomEvaluateDetail>();
						for(int i=0;i<reply1.length();i++){
							JSONObject ests= (JSONObject) reply1.get(i);
							CustomEvaluateDetail detail =new CustomEvaluateDetail();
							detail.setName(ests.getString("name"));
							detail.setDescription(ests.getString("service"));
							detail.setScore_att(ests.getDouble("attitude"));
							detail.setScore_env(ests.getDouble("surroundings"));
							detail.setScore_tech(ests.getDouble("skill"));
							detail.setTime(ests.getString("times"));
							String feedback=ests.getString("estFeedBack");
							JSONArray backs=new JSONArray(feedback);
							// Feedback entries are joined with a newline after each one, so x and
							// y give "x\ny\n". An empty array leaves the store reply unset.
							String fe="";
							for(int j=0;j<backs.length();j++){
								JSONObject back=(JSONObject) backs.get(j);
								fe+=back.getString("context")+"\n";
							}
							if(!"".equals(fe)){
								detail.setStore_reply(fe);
							}
							
							pageList.add(detail);
						}
						// 更新UI
						Message msg = handler.obtainMessage();
						msg.what = 20;
						msg.arg1 = page;
						msg.obj = pageList;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A failure anywhere loses the whole page, and the user sees no message.
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 20:
				// Page 1 replaces what is shown. Any other page is appended.
				if (msg.arg1 == 1) {
					list.clear();
				}
				list.addAll((ArrayList<CustomEvaluateDetail>) msg.obj);
				adapter.setList(list);
				break;
			case 7:
				ToastUtil.show(getActivity(), "服务器繁忙，请稍后再试");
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
	@Override
	public void onDownPullRefresh() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// setdate returns once its thread has started, so the header may hide before page
				// 1 arrives.
				SystemClock.sleep(2000);
				page = 1;
				// After page is set to 1 these tests always pass. For example, total 0 passes
				// through total == 0 and total 8 gives 1 <= 2.
				if(total%rows == 0){
					if(total == 0 || page<=total/rows){
						setdate(rows, 1);
					}
				}else{
				if(page<=total/rows+1){
					setdate(rows, 1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				allEva.hideHeaderView();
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
				// The last page is total/rows when exact, or one more when not. With rows 7, total
				// 7 allows only page 1 and total 8 allows 2.
				if(total%rows == 0){
					if(page<=total/rows){
						setdate(rows, page);
					}else{
						Message msg1 = handler.obtainMessage();
						msg1.what = NO_MORE;
						handler.sendMessage(msg1);
						// Brings page back to the last number that was in range.
						page--;
					}
				}else{
					if(page<=total/rows+1){
						setdate(rows, page);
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
				// The adapter gets the new rows only when the handler's setList call runs.
				adapter.notifyDataSetChanged();
				allEva.hideFooterView();
				super.onPostExecute(result);
			}

		}.execute();
	}
}
