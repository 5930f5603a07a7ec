/*
 * Lets the stored user change their password. The user name and password are read from the private
 * "config" preferences and decrypted with the DESUtil from DesAndBase64. The input fields are
 * checked on the UI thread, and the change is sent on a worker thread through
 * LoginConnection.setPassword. The answer is posted back to the UI thread, where "1" stores the
 * new password, encrypted, and moves to SettingActivity. The worker is kept in a field so
 * onDestroy can interrupt it.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.LoginConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Account settings: changes the user's password.
 */
public class AccountActivity extends BaseActivity implements android.view.View.OnClickListener {

	private EditText oldPassword,newPassword,renewPassword;
	private TextView userName;
	private Button finishButton;
	private SharedPreferences sharedPreferences;
	private DESUtil des;
	private Thread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTitleBar(R.drawable.icon_back, "\u8d26\u53f7\u8bbe\u7f6e", -1, this);
		try {
			initView();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() throws UnsupportedEncodingException {
		sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
		userName = (TextView) findViewById(R.id.userName);
		des = DesAndBase64.getDes();
		String phone = des.decrypt(sharedPreferences.getString("userName", ""));
		userName.setText(phone);
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		renewPassword = (EditText) findViewById(R.id.renewPassword);
		finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(this);
		// The back image is wired here too, so its click reaches the titilebar_left case of
		// onClick and finishes the activity.
		ImageView backImageView = (ImageView) findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(this);
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			// Checks run in order and stop at the first failure: empty fields, a wrong old
			// password, a mismatched confirmation, then a new password equal to the old one.
			if (oldPassword.getText().toString().isEmpty()) {
    			ToastUtil.show(this, "\u8bf7\u8f93\u5165\u539f\u5bc6\u7801");
			}else if (newPassword.getText().toString().isEmpty()) {
    			ToastUtil.show(this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
			}else if (renewPassword.getText().toString().isEmpty()) {
    			ToastUtil.show(this, "\u8bf7\u786e\u8ba4\u5bc6\u7801");
			}else {
				// a failed decryption skips the old-password check
				boolean oldPasswordWrong = false;
				try {
					// The entry is compared untrimmed with the decrypted stored password.
					oldPasswordWrong = !oldPassword.getText().toString().equals(des.decrypt(sharedPreferences.getString("passWord", "")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (oldPasswordWrong) {
	    			ToastUtil.show(this, "\u539f\u5bc6\u7801\u8f93\u5165\u9519\u8bef");
				}else if (!newPassword.getText().toString().equals(renewPassword.getText().toString())) {
					ToastUtil.show(this, "\u65b0\u8bbe\u7f6e\u5bc6\u7801\u4e0d\u4e00\u81f4");
				}else {
					final String user = userName.getText().toString();
					// Only the new password is trimmed, so a new "abc " typed twice passes the
					// confirmation check yet is rejected as equal to an old "abc".
					final String password = newPassword.getText().toString().trim();
					final String oldPwd = oldPassword.getText().toString();
					if (password.equals(oldPwd)) {
						ToastUtil.show(this, "\u65b0\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e00\u81f4");
					}else {
						thread = new Thread(){
							@Override
							public void run() {
								try {
									// The request is made off the UI thread, and its result is
									// handed back through runOnUiThread, where the toasts and
									// remember run.
									final String state = LoginConnection.setPassword(user, oldPwd, password);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A null state gets its own message. States other than
											// "1", "0" or "-1" show nothing, and exceptions from
											// the request are only printed.
											if (state == null) {
												ToastUtil.show(AccountActivity.this, "\u7f51\u7edc\u5f02\u5e38");
											}else {
												if ("1".equals(state)) {
													ToastUtil.show(AccountActivity.this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
													remember(); 
													startTo(SettingActivity.class);
												}else if ("0".equals(state)) {
													ToastUtil.show(AccountActivity.this, "\u670d\u52a1\u5668\u7e41\u5fd9");
												}else if ("-1".equals(state)) {
													ToastUtil.show(AccountActivity.this, "\u7528\u6237\u627e\u4e0d\u5230");
												}
											}
										}
									});
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}
				}
			}
			break;
		case R.id.titilebar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
     * Stores the new password, encrypted.
     */
	private void remember() {
		// Rereads and trims the field the same way as the value that was sent, so the stored
		// password matches it while the field is unchanged; commit writes synchronously on the UI
		// thread.
		String pwd = newPassword.getText().toString().trim();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		try {
			editor.putString("passWord", des.encrypt(pwd));
			editor.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// If no request was started, thread is null and the resulting exception is caught, so
			// super.onDestroy still runs.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
