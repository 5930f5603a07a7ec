/*
 * Resets a password using a phone number and an SMS code. The get-code button fetches a code on a
 * worker thread, keeps it in yzm, and drives a 60-second countdown on the button through the
 * handler. The submit button checks the typed fields in order and compares the typed code with yzm
 * before it sends the reset request on a second thread. On a "1" reply the new password is
 * DES-encrypted into the "config" preferences and the login screen opens. A connectivity receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.LoginConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.net.NetState;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 文件名：ForgetPasswordActivity
 * 描述：忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView titleBarLeft;
	private EditText phone, code, password;
	private Button find_password, getcode;
	/**
	 * Holds the last code returned by getCode. An empty typed code is rejected before the
	 * comparison, so a reset can only be sent once a fetch has stored a code here; a null result
	 * from getCode also never matches.
	 */
	private String yzm = "";// 验证码,默认为空
	protected static final int TIME = 0;
	protected static final int RESEND = 1;
	/**
	 * Seconds left in the countdown; the countdown thread resets it to 60 on every successful
	 * fetch, and the handler reads it when it redraws the button text.
	 */
	private int time = 60;// 重新获取验证码时间
	private Thread thread, thread2;
	// 记住用户名和密码
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	DESUtil des;
	// 更新ui的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME:
				// Shows the current value of time followed by a suffix.
				getcode.setText(time + "\u79d2");
				break;
			case RESEND:
				getcode.setText("\u91cd\u65b0\u53d1\u9001");
				break;
			default:
				break;
			}
		}
	};
	
	//注册网络状态监听接收器
	NetState receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initTitleBar(R.drawable.icon_back, "\u5bc6\u7801\u627e\u56de", -1, this);
		ExitApplication.getInstance().addActivity(this);
		// 监听网络状态变化
		receiver = new NetState();
		IntentFilter filter= new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(receiver, filter);
		// Calls onReceive directly once, so the current connection state is handled right away
		// instead of waiting for the next broadcast.
		receiver.onReceive(this,null);
		
		des = new DESUtil();
		// Same "config" file that remember writes the encrypted password into.
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = preferences.edit();
		initView();
	}

	private void initView() {
		find_password = (Button) findViewById(R.id.find_password);
		find_password.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.register_phone_number);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.new_password);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		titleBarLeft = (ImageView) findViewById(R.id.titilebar_left);
	}

	/**
	 * Stores the trimmed new password DES-encrypted under "passWord". commit writes synchronously;
	 * an encoding failure only prints the trace and leaves the stored value unchanged.
	 */
	private void remember() {
		String pwd = password.getText().toString().trim();
		try {
			editor.putString("passWord", des.encrypt(pwd));
			editor.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password:
			// Checks run in a fixed order (phone, code, code match, password), so only the first
			// problem is reported and nothing is sent until all four pass.
			if(phone.getText().toString().isEmpty()){
				ToastUtil.show(ForgetPasswordActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801",1000);
			}else if(code.getText().toString().isEmpty()){
				ToastUtil.show(ForgetPasswordActivity.this, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801",1000);
			}else{
				// Exact comparison of the untrimmed typed code, so a stray space makes it fail.
				if(!code.getText().toString().equals(yzm)){
					ToastUtil.show(ForgetPasswordActivity.this, "\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef");
				}else{
					if (password.getText().toString().isEmpty()) {
						ToastUtil.show(ForgetPasswordActivity.this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801",1000);
					}else{
						thread = new Thread() {
							public void run() {
								// 发送重置密码的请求
								try {
									// Reads the fields and blocks on the network call; the
									// returned state picks the reaction below.
									final String state = LoginConnection.resetPassword(
											phone.getText().toString(), code.getText()
													.toString(), password
													.getText().toString().trim());
									// Switches back to the UI thread for toasts and navigation.
									// "1" saves the password and opens login; "0", "-1" and "2"
									// each show their own toast; any other value, including null,
									// shows nothing.
									runOnUiThread(new Runnable() {
										public void run() {
											if ("1".equals(state)) {
												ToastUtil.show(ForgetPasswordActivity.this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
												remember();//保存密码
												startTo(LoginActivity.class);
											} else if ("0".equals(state)) {
												ToastUtil.show(ForgetPasswordActivity.this, "\u670d\u52a1\u5668\u7e41\u5fd9");
											} else if ("-1".equals(state)) {
												ToastUtil.show(ForgetPasswordActivity.this, "\u7528\u6237\u627e\u4e0d\u5230");
											} else if("2".equals(state)){
												ToastUtil.show(ForgetPasswordActivity.this, "\u9a8c\u6b63\u7801\u9519\u8bef");
											}
										};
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
		case R.id.getcode:
			if(phone.getText().toString().isEmpty()){
				ToastUtil.show(ForgetPasswordActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801",1000);
			}else{
				// 点击获取验证码,如果获取成功,将ui提示换成重新获取,并提示用户,
				// 重试间距为60秒
				thread2 = new Thread() {
					public void run() {
						// A null result means the fetch failed and only a toast is shown.
						// Otherwise the button is made unclickable and the countdown starts.
						try {
							// 获取验证码并访问网络得到返回值
							yzm = LoginConnection.getCode(ForgetPasswordActivity.this, phone.getText()
									.toString());
							// 当验证码获取成功
							if (yzm != null) {
								// 按钮禁止点击
								getcode.setClickable(false);
								// Each pass sends one TIME message, lowers time and sleeps one
								// second. Starting from 60, the loop runs 60 times, about a
								// minute, until time reaches 0. After that the button is clickable
								// again and RESEND changes its text.
								time = 60;
								// 如果时间大于0,则一直循环
								while (time > 0) {
									Message message = handler.obtainMessage();
									message.what = TIME;
									handler.sendMessage(message);
									time--;
									// 每秒请求一次ui更新,这个必须放在handler里才能执行
									try {
										sleep(1000);
									} catch (InterruptedException e) {
										// An interrupt is only printed and the loop keeps counting
										// down.
										e.printStackTrace();
									}
								}
								//当循环结束,表示时间已经到了
								getcode.setClickable(true);
								Message message = handler.obtainMessage();
								message.what = RESEND;
								handler.sendMessage(message);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(ForgetPasswordActivity.this, "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25");	
									}
								});
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				};
				thread2.start();
			}
			break;
		case R.id.titilebar_left:
			// The back arrow closes this screen and opens the login screen.
			finish();
			startTo(LoginActivity.class);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Builds a centred dialog from the password_find_successful layout that shows the given icon
	 * resource and text. Its button opens the login screen and finishes this activity.
	 */
	public void getNoticeDialog(int id, String name) {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		LayoutInflater findInflater = LayoutInflater.from(this);
		View viewDialog = findInflater.inflate(
				R.layout.password_find_successful, null);
		ImageView icon = (ImageView) viewDialog.findViewById(R.id.find_icon);
		icon.setImageResource(id);
		TextView notice = (TextView) viewDialog.findViewById(R.id.find_notice);
		notice.setText(name);
		Button find_btn = (Button) viewDialog.findViewById(R.id.find_btn);
		mDialog.setView(viewDialog);
		final AlertDialog dialog = mDialog.create();
		// Sets the same view again with zero spacing on all four sides, so the custom layout fills
		// the dialog.
		dialog.setView(viewDialog, 0, 0, 0, 0);
		// 获得window对象
		Window win = dialog.getWindow();
		// 设置dialog显示的位置
		win.setGravity(Gravity.CENTER);
		dialog.show();
		// 给按钮设置点击事件监听器
		find_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTo(LoginActivity.class);
				finish();
			}
		});
	}
}
