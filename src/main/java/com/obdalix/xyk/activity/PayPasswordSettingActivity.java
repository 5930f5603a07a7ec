/*
 * Changes the pay password using eighteen one-character boxes arranged in three rows of six: old
 * password, new password and confirmation. The boxes are stored in list1 in that order, and commit
 * slices the list into thirds to build the three strings. Typing a character moves focus forward,
 * and deleting in an empty box moves it back. Commit checks the old password against the cached
 * MineConnection.customer, loading that customer first on a worker thread if needed, and then
 * uploads the new password. The handler either re-runs commit after the load (what 1) or clears
 * every box (any other what).
 */
package com.obdalix.xyk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordSettingActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private Button commit;
	private EditText s1, s2, s3, s4, s5, s6, r1, r2, r3, r4, r5, r6, q1, q2,
			q3, q4, q5, q6;
	/**
	 * Order matters: indices 0–5 are s1–s6, 6–11 are r1–r6 and 12–17 are q1–q6, because commit and
	 * the focus movers rely on these positions.
	 */
	private List<EditText> list1;
	private Thread thread;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Runs commit again now that the customer is loaded, this time on the main thread.
				onClick(commit);
				return;
			}
			// Clearing fires afterTextChanged with length 0, which does not move focus, so focus
			// ends on the first box.
			for (int i = 0; i < list1.size(); i++) {
				list1.get(i).setText("");
			}
			list1.get(0).requestFocus();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password_setting);
		initTitleBar(R.drawable.icon_back, "设置支付密码", -1, this);
		initView();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		list1 = new ArrayList<EditText>();
		s1 = (EditText) findViewById(R.id.s1);
		list1.add(s1);
		s2 = (EditText) findViewById(R.id.s2);
		list1.add(s2);
		s3 = (EditText) findViewById(R.id.s3);
		list1.add(s3);
		s4 = (EditText) findViewById(R.id.s4);
		list1.add(s4);
		s5 = (EditText) findViewById(R.id.s5);
		list1.add(s5);
		s6 = (EditText) findViewById(R.id.s6);
		list1.add(s6);
		r1 = (EditText) findViewById(R.id.r1);
		list1.add(r1);
		r2 = (EditText) findViewById(R.id.r2);
		list1.add(r2);
		r3 = (EditText) findViewById(R.id.r3);
		list1.add(r3);
		r4 = (EditText) findViewById(R.id.r4);
		list1.add(r4);
		r5 = (EditText) findViewById(R.id.r5);
		list1.add(r5);
		r6 = (EditText) findViewById(R.id.r6);
		list1.add(r6);
		q1 = (EditText) findViewById(R.id.q1);
		list1.add(q1);
		q2 = (EditText) findViewById(R.id.q2);
		list1.add(q2);
		q3 = (EditText) findViewById(R.id.q3);
		list1.add(q3);
		q4 = (EditText) findViewById(R.id.q4);
		list1.add(q4);
		q5 = (EditText) findViewById(R.id.q5);
		list1.add(q5);
		q6 = (EditText) findViewById(R.id.q6);
		list1.add(q6);
		for (int i = 0; i < list1.size(); i++) {
			list1.get(i).addTextChangedListener(this);
		}

		ImageView backImageView = (ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// 获取原密码
			final StringBuffer passwordString = new StringBuffer();
			// list1.size()/3 is 6, so this loop reads boxes 0–5, the next reads 6–11 and the last
			// reads 12–17.
			for (int i = 0; i < list1.size() / 3; i++) {
				String s = list1.get(i).getText().toString();
				passwordString.append(s);
			}
			// 获取新密码
			final StringBuffer repasswordString = new StringBuffer();
			for (int i = list1.size() / 3; i < (list1.size() / 3) * 2; i++) {
				String s = list1.get(i).getText().toString();
				repasswordString.append(s);
			}
			// 获取确认密码
			StringBuffer qrPassword = new StringBuffer();
			for (int i = (list1.size() / 3) * 2; i < list1.size(); i++) {
				String s = list1.get(i).getText().toString();
				qrPassword.append(s);
			}
			// The confirmation row is not checked here; an empty one fails the equality check
			// below whenever the new password is non-empty.
			if (passwordString.length() == 0 || repasswordString.length() == 0) {
				ToastUtil.show(PayPasswordSettingActivity.this, "请确认您填写的内容");
				break;
			}
			// Without a cached customer there is nothing to compare against. If loading still
			// leaves it null, no message is sent and commit simply does nothing.
			if (MineConnection.customer == null) {
				// 先得到个人信息
				thread = new Thread() {
					public void run() {
						MineConnection.getPersonalInfo(PayPasswordSettingActivity.this);
						if (MineConnection.customer != null) {
							handler.sendEmptyMessage(1);
						}
					};
				};
				thread.start();
				break;
			}
			// Compares the joined text with the cached pay password; on a mismatch, handler code
			// -1 clears all eighteen boxes.
			if (!passwordString.toString().equals(MineConnection.customer.getPayPwd())) {
				ToastUtil.show(PayPasswordSettingActivity.this, "原密码错误");
				handler.sendEmptyMessage(-1);
				break;
			}
			if (!repasswordString.toString().equals(qrPassword.toString())) {
				ToastUtil.show(PayPasswordSettingActivity.this, "新密码设置不一致");
				handler.sendEmptyMessage(-1);
				break;
			}
			// 上传给服务器
			thread = new Thread() {
				public void run() {
					try {
						boolean b = MineConnection.updatePay(
								PayPasswordSettingActivity.this,
								repasswordString.toString());
						if (b) {
							// Updates the cached copy so that a later change in this session
							// checks against the new password.
							MineConnection.customer.setPayPwd(repasswordString.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(
											PayPasswordSettingActivity.this,
											"设置成功");
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(
											PayPasswordSettingActivity.this,
											"网络异常，设置失败");
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			thread.start();
			break;
		case R.id.titilebar_left:
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only a box that reaches exactly one character advances focus; emptying a box does not.
		if (s.length()==1) {
			int id = getCurrentFocus().getId();
			for (int i = 0; i < list1.size(); i++) {
				if (list1.get(i).getId() == id) {
					int j = i + 1;
					// The last box (index 17) has no successor, so focus stays there.
					if (j < list1.size()) {
						EditText editText2 = list1.get(j);
						editText2.requestFocus();
					}
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Backspace in an already empty box moves focus to the previous box. The event still goes
		// to super, so default handling continues.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			int id = getCurrentFocus().getId();
			for (int i = 0; i < list1.size(); i++) {
				if (list1.get(i).getId() == id
						&& list1.get(i).getText().toString().length() == 0) {
					int j = i - 1;
					if (j >= 0) {
						EditText editText2 = list1.get(j);
						editText2.requestFocus();
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		try {
			// If commit never started a thread, this field is null; the catch still lets
			// super.onDestroy run.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
