/*
 * Holds the amount field of a payment screen and, on creation, fetches on a background thread the
 * vouchers the user can use at the store in PayOneActivity.store_id. The thread parses myFavorable
 * into Chit objects and posts what 1 or 2 to handler. The handler sets a label and, when vouchers
 * exist, builds a ChitPayAdapter and sizes the list to show every row. The adapter receives the
 * same handler, and a what 3 message records msg.obj as the voucher to use. The owning screen
 * reads the amount, discount and chosen voucher through the public getters.
 */
package com.obdalix.xyk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.xyk.activity.PayOneActivity;
import com.obdalix.xyk.adapter.ChitPayAdapter;
import com.obdalix.xyk.connection.PayConnection;
import com.obdalix.xyk.entity.Chit;
import com.obdalix.xyk.utils.PriceEditText;
import com.obdalix.xyk.view.DialogWidget;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalFragment extends Fragment {

	private EditText et_money;
	private Button bt_commit;

	private Thread thread;

	private TextView ll_chit;

	private List<Chit> chits;

	private ListView lv_chit;

	private ChitPayAdapter adapter;

	/**
	 * Discount amount, set from outside through setDownValue; starts at 0.
	 */
	private double downValue = 0.0;

	private int chitId = -1;

	private DialogWidget mDialogWidget;

	private Chit useChit;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1:
				ll_chit.setText("您有可用代金券");

				// The adapter is given this handler, which is where what 3 messages carrying a
				// chosen Chit are handled.
				adapter = new ChitPayAdapter(chits,
						getActivity(), handler);
				// 测量全部条目，使列表按完整高度显示
				int totalHeight = 0;
				for (int index = 0; index < adapter.getCount(); index++) {
					View listItem = adapter.getView(index, null, lv_chit);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = lv_chit.getLayoutParams();
				// Adds one divider between each pair of rows, e.g. three 60px rows with 1px
				// dividers give 180 + 2 = 182.
				params.height = totalHeight + lv_chit.getDividerHeight()*(adapter.getCount() - 1);
				lv_chit.setLayoutParams(params);

				lv_chit.setAdapter(adapter);

				break;

			case 2:
				
				ll_chit.setText("您没有可用代金券");
				
				break;
			case 3:
				// Replaces any earlier choice; getUseChit returns it, or null until a choice is
				// posted.
				useChit=(Chit) msg.obj;

				break;
			}
		};

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_external, container, false);

		et_money = (EditText) view.findViewById(R.id.money);

		PriceEditText.setPricePoint(et_money);

		bt_commit = (Button) view.findViewById(R.id.commit);

		ll_chit = (TextView) view.findViewById(R.id.chit);

		lv_chit = (ListView) view.findViewById(R.id.lv_chit);

		chits = new ArrayList<Chit>();

		thread = new Thread() {

			public void run() {

				try {
					// 从网络获得当前用户，在指定商户是否有可用代金券
					JSONObject jsonObject = PayConnection.findChit(PayOneActivity.store_id,
							getActivity());

					if (jsonObject != null) {

						String myChit = jsonObject.getString("myFavorable");

						JSONArray array = new JSONArray(myChit);

						for (int i = 0; i < array.length(); i++) {
							
							JSONObject myJsonObject = (JSONObject) array.get(i);
							
							Chit myChit2=new Chit();
							
							myChit2.setDownConsume(myJsonObject.getDouble("downConsume"));
							
							myChit2.setFace_value(myJsonObject.getDouble("favorableMonery"));
							
							myChit2.setId(myJsonObject.getInt("id"));
							
							chits.add(myChit2);
							
						}

						Message msg = handler.obtainMessage();

						// An empty myFavorable array is shown the same way as a missing response.
						msg.what = chits.isEmpty() ? 2 : 1;

						handler.sendMessage(msg);

					} else {
						Message msg = handler.obtainMessage();

						msg.what = 2;

						handler.sendMessage(msg);

					}

				} catch (Exception e) {
					// On any failure no message is sent, so the label keeps its layout text.
					e.printStackTrace();
				}
			}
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

	/**
	 * Returns the raw text, which may be empty; parsing is left to the caller.
	 */
	public String getMoney() {
		return et_money.getText().toString();
	}

	public double getDownValue() {
		return downValue;
	}

	public int getChitId() {
		return chitId;
	}

	public void setDownValue(double downValue) {
		this.downValue = downValue;
	}

	public Chit getUseChit() {
		return useChit;
	}

	public void setUseChit(Chit useChit) {
		this.useChit = useChit;
	}

}
