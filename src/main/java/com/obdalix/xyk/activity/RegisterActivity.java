/*
 * Registration screen that requests an SMS code for a phone number, checks the entered code and
 * form fields locally, and submits the account to the server. Clicks run on the UI thread. getCode
 * and register run on worker threads and report back by posting message codes to handler, which
 * updates the code button or shows toasts. The fields yzm, time and inTime are shared between
 * those threads: getCode stores the decrypted code in yzm and counts time down, and registration
 * goes ahead only when the typed code equals yzm and the timer has not cleared inTime.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;
import com.obdalix.xyk.net.NetState;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final int SET_YZM = 3;
	private EditText phone_number;// 手机号码
	private EditText code;// 验证码
	private EditText password;// 密码
	private EditText yaoqingma;// 邀请码
	/**
	 * Whether the notice text is collapsed; each notice_all click flips it.
	 */
	private boolean singline = true;
	private CheckBox agreen;// 同意
	private Button code_btn;// 获取验证码
	private Button register_btnButton;// 注册按钮
	private String passwordString;
	private String phoneString;
	private String yqm;// 邀请码
	/**
	 * Holds the decrypted code from the last successful getCode call and stays empty until then.
	 * An empty entry is rejected before the comparison, so no entry can match before a code
	 * arrives.
	 */
	private String yzm = "";// 验证码
	/**
	 * Seconds left in the resend countdown. getCode decrements it once per second down to 0, and
	 * the thread2 body resets it to 60 afterwards.
	 */
	private int time = 60;// 设置倒计时
	/**
	 * Message codes 1 and 2 for handler; the other branches post raw codes 4 to 9.
	 */
	private final int TIME =1 ;
	private final int TIMEOUT = 2;
	private Thread thread;
	private Thread thread2;
	/**
	 * Cleared by the Timer outTime milliseconds after the latest code request; the register branch
	 * refuses to proceed while it is false.
	 */
	private boolean inTime = true;
	/**
	 * Delay in milliseconds before inTime is cleared; 3000000 ms is 50 minutes.
	 */
	private int outTime = 3000000;
	private Timer timer;
	private ImageView titleBar_left;
	private DESUtil des;
	private TextView notice;
	private TextView notice_all;
	NetState receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitleBar(R.drawable.icon_back, "注册", -1, this);
		ExitApplication.getInstance().addActivity(this);
		initView();
		getNoticeDialog();
		// des is created after the notice dialog is shown but before any click can reach getCode,
		// register or remember, which all use it.
		des = new DESUtil();
	}

	private void initView() {
		phone_number = (EditText) findViewById(R.id.new_phone_number);
		code = (EditText) findViewById(R.id.register_code);
		password = (EditText) findViewById(R.id.register_password);
		yaoqingma = (EditText) findViewById(R.id.yaoqingma);
		agreen = (CheckBox) findViewById(R.id.agreen);
		// The checkbox, code button, register button and notice toggle all route to onClick;
		// titleBar_left is looked up here but gets no listener in this method.
		agreen.setOnClickListener(this);
		code_btn = (Button) findViewById(R.id.register_getcode);
		
		register_btnButton = (Button) findViewById(R.id.register_btn);
		register_btnButton.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		notice =(TextView) findViewById(R.id.notice);
		notice_all =(TextView) findViewById(R.id.notice_all);
		notice_all.setOnClickListener(this);
		titleBar_left = (ImageView) findViewById(R.id.titilebar_left);
	}

	/**
	 * 注册声明dialog
	 */
	private void getNoticeDialog() {
		// Builds a centered dialog from register_notice whose commit button only dismisses it;
		// setView with zero spacing drops the dialog's default padding around the view.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.register_notice,
				null);
		Button commit = (Button) view.findViewById(R.id.commit);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// 显示dialog
		dialog.show();
		// 设置dialog事件
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}

		});
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_getcode:
			// Restarts the validity window. inTime is set true, and a new Timer clears it after
			// outTime ms and then cancels itself. The timer is restarted even when the phone check
			// below fails.
			timer = new Timer();
			inTime = true;
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					inTime = false;
					timer.cancel();
				}
			}, outTime);
			
		    final String numString = phone_number.getText().toString();
			// Entries shorter than 11 characters get the same prompt as an empty one; for example,
			// a 7-character entry shows it.
			if (numString.isEmpty()||numString.toCharArray().length<11) {
				ToastUtil.show(this, "请输入手机号码", 1000);
			} else {
				// Disabled while the worker runs, so the countdown cannot be started twice; the
				// worker re-enables it only after getCode returns.
				code_btn.setClickable(false);
				thread2 = new Thread() {
					@SuppressLint("NewApi")
					public void run() {
						// On success getCode blocks this thread for the whole countdown, about 60
						// seconds, so the steps after it run only when it ends.
						getCode(numString);
						code_btn.setClickable(true);
						Message msg = handler.obtainMessage();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
						// Reset after the countdown so the next request counts from 60 again.
						time = 60;
					}
				};
				thread2.start();

			}
			break;
		case R.id.agreen:
			// 勾选同意后注册按钮恢复可点
			register_btnButton.setClickable(agreen.isChecked());
			break;
         case R.id.notice_all:
			// Switches between expanded (no ellipsis, not single-line) and collapsed to 5 lines
			// with a trailing ellipsis.
			if(singline){
				singline = false;
				notice.setEllipsize(null);
				notice.setSingleLine(singline);
				notice_all.setText("收起");
			}else{
				singline = true;
				notice.setEllipsize(TextUtils.TruncateAt.END);
				notice.setMaxLines(5);
				notice_all.setText("全部");
			}
			break;
		case R.id.register_btn:
			// Checks run in a fixed order and stop at the first failure, each with its own toast.
			if (phone_number.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请输入手机号码");
				break;
			}
			// This accepts length 11 or 12, while the code-request path only requires at least 11.
			if (phone_number.getText().toString().length()!=11&&phone_number.getText().toString().length()!=12) {
				ToastUtil.show(this, "手机号码格式有误");
				break;
			}
			if (code.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请输入验证码");
				break;
			}
			// Exact comparison with the code stored by getCode; nothing is trimmed, so surrounding
			// spaces make it fail.
			if (!code.getText().toString().equals(yzm)) {
				ToastUtil.show(this, "验证码错误");
				break;
			}
			if (!agreen.isChecked()) {
				ToastUtil.show(this, "您需要同意服务条款，才能注册");
				// Also disables the register button until the box is checked again.
				register_btnButton.setClickable(false);
				break;
			}
			// Even a matching code is refused once the Timer has cleared inTime.
			if (!inTime) {
				ToastUtil.show(this, "验证码超时");
				break;
			}
			// The password is trimmed before the length check, so 6 to 14 characters are counted
			// after trimming; for example, "  abc12  " becomes 5 characters and is rejected.
			passwordString = password.getText().toString().trim();
			yqm = yaoqingma.getText().toString();
			if (yqm.isEmpty()) {
				// An empty invitation code is sent as "--" rather than as an empty value.
				yqm = "--";
			}
			if (passwordString.length()<6||passwordString.length()>14) {
				ToastUtil.show(this, "密码长度有误");
				break;
			} else {
				phoneString = phone_number.getText().toString();
				// Network work runs off the UI thread; the thread reads the fields phoneString,
				// passwordString and yqm when it runs.
				thread = new Thread() {
					public void run() {
						try {
							register(phoneString, passwordString, yqm);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
				break;
			}
		case R.id.titilebar_left:
			// Goes back by finishing this screen and opening LoginActivity.
			finish();
			startTo(LoginActivity.class);
			break;
		default:
			break;
		}
	}

	// 请求验证码
	public void getCode(String phone) {
		// Sends the DES-encrypted phone as "data" with a fixed "str" value and branches on the
		// reply's state. "1" stores the decrypted message as yzm and runs the countdown. "0" posts
		// code 4 and "-1" posts code 5. Any other state shows the reply's "data" string. Every
		// exception, including an unparsable reply, is only printed.
		String num = null;
			
		try {
			num = des.encrypt(phone);
			final String urlString = "http://203.0.113.10:8080/Service" + ConectionURL.sendSMS;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", num));
			params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
			String str = Conection.httpJson(urlString, params);
			final JSONObject json = new JSONObject(str);
			if ("1".equals(json.getString("state"))) {
				
				yzm = des.decrypt(json.getString("message"));
				// Each pass posts a TIME message, decrements time and sleeps one second, so
				// starting from 60 the loop makes 60 passes and ends with time at 0.
				while (time > 0) {
					Message msg = handler.obtainMessage();
					msg.what = TIME;
					handler.sendMessage(msg);
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else if ("0".equals(json.getString("state"))){
				Message msg1 = handler.obtainMessage();
				msg1.what =4;
				handler.sendMessage(msg1);
			}else if("-1".equals(json.getString("state"))){
				Message msg1 = handler.obtainMessage();
				msg1.what = 5;
				handler.sendMessage(msg1);
			}
			else {
				// The toast goes through runOnUiThread because this code runs on the worker
				// thread.
				final String jString =json.getString("data");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.show(RegisterActivity.this, jString);
					}

				});
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created when the activity is constructed, on the UI thread, so handleMessage runs there.
	 * Codes 4 and 5 come from getCode, and 6 to 9 from register.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIME:
				code_btn.setText(time + "秒");
				break;
			case TIMEOUT:
				code_btn.setText("重新发送");
				break;
			case 4:
				ToastUtil.show(RegisterActivity.this, "获取验证码失败");
				break;
			case 5:
				ToastUtil.show(RegisterActivity.this, "手机号码已被注册");
				break;
			case 6:
				ToastUtil.show(RegisterActivity.this, "注册成功");
				break;
			case 7:
				ToastUtil.show(RegisterActivity.this, "服务器繁忙");
				break;
			case 8:
				ToastUtil.show(RegisterActivity.this, "注册次数过多");
				break;
			case 9:
				ToastUtil.show(RegisterActivity.this, "邀请码错误");
				break;
			default:
				break;
			}
		};
	};

	// 注册
	public void register(String phone, String password, String zcm)
			throws UnsupportedEncodingException, JSONException {

		// Phone, password and a fixed status of "1" are DES-encrypted before sending, while the
		// invitation code zcm is sent as is. The reply state selects the toast: "1" success (6),
		// "0" busy (7), "3" wrong invitation code (9), anything else too many registrations (8).
		String phoneString = des.encrypt(phone);
		String passwordString = des.encrypt(password);
		String statuesString = des.encrypt("1");
		String urlString = "http://203.0.113.10:8080/Service" + ConectionURL.customerLoginSave;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneString));
		params.add(new BasicNameValuePair("password", passwordString));
		params.add(new BasicNameValuePair("status", statuesString));
		params.add(new BasicNameValuePair("zcm", zcm));
		String str = Conection.httpJson(urlString, params);
		JSONObject json = new JSONObject(str);
		if ("1".equals(json.getString("state"))) {
			Message msg = handler.obtainMessage();
			msg.what = 6;
			handler.sendMessage(msg);
			// On success it opens the login screen, saves the credentials via remember and then
			// finishes, all from the worker thread.
			startTo(LoginActivity.class);
			remember();
			finish();
			
		}else if("0".equals(json.getString("state"))){
			Message msg = handler.obtainMessage();
			msg.what = 7;
			handler.sendMessage(msg);
		}else if("3".equals(json.getString("state"))){
			Message msg = handler.obtainMessage();
			msg.what = 9;
			handler.sendMessage(msg);
		}else{
			Message msg = handler.obtainMessage();
			msg.what = 8;
			handler.sendMessage(msg);
		}

	}

	// 记住用户名和密码
	private void remember() {
		// Reads both values from the views again and trims them, rather than using the values
		// passed to register.
		String name = phone_number.getText().toString().trim();
		String pwd = password.getText().toString().trim();

		try {
			SharedPreferences preferences = getSharedPreferences(
					"config", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// 存储之前，清除以前的信息
			editor.clear();
			// Both values are stored DES-encrypted under userName and passWord; the clear() above
			// also removes every other key in "config".
			editor.putString("userName", des.encrypt(name));
			editor.putString("passWord", des.encrypt(pwd));
			editor.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupts both worker threads before teardown. If either was never created, the
		// exception is caught and printed.
		try {
			thread.interrupt();
			thread2.interrupt();
			thread = null;
			thread2 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
