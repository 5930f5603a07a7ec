/*
 * Shows the user's points breakdown. onCreate first fills the total from MineConnection.customer,
 * then a background thread requests the breakdown, stores six values in string fields and posts
 * message 1. The handler then writes those values into the text views on the main thread. The back
 * button, the how-to link and the gift link all go through onClick, and the how-to link opens a
 * dialog built by getNoticeDialog.
 */
package com.obdalix.xyk.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.GiftActivity;
import com.example.agan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {

	private TextView integral, by_consume, by_raffle, by_answer, by_other,
			how_get, red, has_used, gift;

	/**
	 * Each source starts as "0" and stays that way until a successful response overwrites all six.
	 */
	private String redPack = "0", answer = "0", lucky = "0", sale = "0",
			other = "0", used = "0";
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initTitleBar(R.drawable.icon_back, "我的积分", -1, this);

		initView();
		if (MineConnection.customer != null) {
			integral.setText(MineConnection.customer.getIntegral() + "");
		}

		ExitApplication.getInstance().addActivity(this);

		thread = new Thread() {

			@Override
			public void run() {
				JSONObject object;
				try {
					object = MineConnection.getIntegral(IntegralActivity.this);
					// A null response shows a toast, but control still reaches the getString calls
					// below, which throw into the catch, so no message is sent.
					if (object == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								ToastUtil.show(IntegralActivity.this, "网络异常");
							}
						});
					} else if ("-1".equals(object.getString("state"))) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(IntegralActivity.this, "暂无数据");
							}
						});

						return;
					}
					// Keys map to fields as cj→lucky, question→answer, other→other,
					// redpack→redPack, give→sale and xf→used. A missing key throws before the
					// message is sent, so the views never show a partial set.
					lucky = object.getString("cj");
					answer = object.getString("question");
					other = object.getString("other");
					redPack = object.getString("redpack");
					sale = object.getString("give");
					used = object.getString("xf");

					// Views may only be touched on the main thread, so the worker hands off
					// through handler instead of setting the text itself.
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		thread.start();
	}

	private void initView() {
		integral = (TextView) findViewById(R.id.integral);
		by_consume = (TextView) findViewById(R.id.by_consume);
		by_raffle = (TextView) findViewById(R.id.by_raffle);
		by_answer = (TextView) findViewById(R.id.by_answer);
		by_other = (TextView) findViewById(R.id.by_other);
		red = (TextView) findViewById(R.id.red);
		has_used = (TextView) findViewById(R.id.has_used);
		how_get = (TextView) findViewById(R.id.how_get);
		how_get.setOnClickListener(this);
		gift = (TextView) findViewById(R.id.gift);
		gift.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.how_get:
			getNoticeDialog("通过惊喜界面中的摇红包、答题等方式获取积分");
			break;
		case R.id.gift:
			startTo(GiftActivity.class);
			break;
		// This id comes from the title bar that onCreate sets up with this activity as its
		// listener.
		case R.id.titilebar_left:
			this.finish();
			break;
		default:
			break;
		}

	}

	public void getNoticeDialog(String rule) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.how_get_integral, null);
		TextView integral_rule = (TextView) view.findViewById(R.id.integral_rule);
		integral_rule.setText(rule);
		builder.setView(view);

		AlertDialog dialog = builder.create();
		// Setting the view again with zero spacing removes the dialog's default padding around the
		// custom layout.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				by_consume.setText(sale + "积分");
				by_raffle.setText(lucky + "积分");
				by_answer.setText(answer + "积分");
				by_other.setText(other + "积分");
				// Spent points get a leading minus, so used "30" is shown as "-30积分".
				has_used.setText("-" + used + "积分");
				red.setText(redPack + "积分");
			}
		}

	};
}
