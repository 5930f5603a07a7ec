/*
 * Signs the user in by phone number and password, either automatically from encrypted credentials
 * saved in the "config" preferences or manually from the form. Both paths run login on a worker
 * thread, which encrypts the inputs with DESUtil and posts them. On state "1" it stores customId
 * and opens HomeActivity. The hasLogin flag decides whether the form's inputs get saved: auto
 * login sets it true so the stored pair is not rewritten from the form fields.
 */
package com.obdalix.xyk.activity;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.net.Conection;
import com.obdalix.xyk.net.ConectionURL;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private TextView forget;
	private Button login;
	private ImageView register;
	private EditText username, password;

	private Thread thread;
	private Thread thread2;

	private SharedPreferences.Editor editor;

	private SharedPreferences preferences;
	private boolean hasLogin = false;
	private DESUtil des;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_forget:
				finish();
				startTo(ForgetPasswordActivity.class);
				break;
			case R.id.login_login:
				// Input is sent only when the name is exactly 11 characters and the password is 6
				// to 16 characters after trimming. Anything else, such as a 10-digit number or a
				// 5-character password, just returns.
				final String name = username.getText().toString().trim();
				final String pwd = password.getText().toString().trim();
				if ("".equals(name) || name.length() != 11) {
					return;
				}
				if ("".equals(pwd) || pwd.length() > 16 || pwd.length() < 6) {
					return;
				}
				// Cleared before the thread starts, so a successful manual login calls remember
				// even if auto login ran earlier in this activity.
				hasLogin = false;// 手动登录：记住这次输入的账号密码
				thread2=new Thread(){
					
					public void run() {
						login(name, pwd);
					};
				};
				thread2.start();
				break;

			case R.id.titlebar_image_right:
				finish();
				startTo(RegisterActivity.class);

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ExitApplication.getInstance().addActivity(this);
		initView();
		des = new DESUtil();
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();

		// Auto login runs only when both saved values are non-empty. They are stored encrypted and
		// are decrypted here, and login then encrypts them again for the request.
		if (preferences.getString("userName", "").length() > 0
				&& preferences.getString("passWord", "").length() > 0) {
			hasLogin = true;
			thread = new Thread() {
				public void run() {
					try {
						System.out.println("自动登录");
						login(des.decrypt(preferences.getString("userName", "")),
								des.decrypt(preferences.getString("passWord", "")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				};
			};
			thread.start();

		}
	}

	public void initView() {
		initTitleBar(-1, "登录", R.drawable.icon_sign, listener);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);

		forget = (TextView) findViewById(R.id.login_forget);
		login = (Button) findViewById(R.id.login_login);

		forget.setOnClickListener(listener);
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forget.getPaint().setAntiAlias(true);// 消除锯齿
		login.setOnClickListener(listener);
		register = (ImageView) findViewById(R.id.titlebar_image_right);

	}

	/**
	 * Applies the same checks as the click handler but returns an empty string on every path.
	 */
	public String test() {
		String name = username.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		if ("".equals(name) || name.length() != 11) {
			return "";
		}
		if ("".equals(pwd) || pwd.length() > 16 || pwd.length() < 6) {
			return "";
		}
		return "";
	}

	public void login(String name, String pwd) {
		try {
			// 发送登录请求
			String urlString = "http://203.0.113.10:8080/service" + ConectionURL.loginPath;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Phone and password both go out encrypted with des, and the fixed str value is sent
			// unchanged with every request.
			params.add(new BasicNameValuePair("phone", des.encrypt(name)));
			params.add(new BasicNameValuePair("password", des.encrypt(pwd)));
			params.add(new BasicNameValuePair("str", "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g=="));
			String str = Conection.httpJson(urlString, params);
			// 解析服务器返回的数据
			JSONObject json = new JSONObject(str);
			// State "1" is success, "-1" is wrong credentials and "0" is server busy; any other
			// value does nothing. Parse or network failures end in the catch, which shows the
			// network toast.
			if ("1".equals(json.getString("state"))) {
				if (!hasLogin) {
					// remember reads the form fields, not the name and pwd arguments, so what it
					// saves is what the user typed.
					remember();
				}
				// remember clears all stored preferences before saving the pair, so customId is
				// put afterwards and committed separately.
				editor.putString("customId", json.getString("customerId"));
				editor.commit();
				startTo(HomeActivity.class);
				finish();

			} else if ("-1".equals(json.getString("state"))) {
				// login runs off the main thread, so every toast is posted through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(LoginActivity.this, "账号或密码错误");
					}
				});
			} else if ("0".equals(json.getString("state"))) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(LoginActivity.this, "服务器繁忙，请稍后");
					}
				});
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.show(LoginActivity.this, "网络异常");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {

		try {
			thread.interrupt();
			thread2.interrupt();
			thread=null;
			thread2=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 记住密码
	private void remember() {
		String name = username.getText().toString().trim();
		String pwd = password.getText().toString().trim();

		try {
			// clear wipes every key in "config", including any earlier customId, before the new
			// encrypted pair is written.
			editor.clear();
			editor.putString("userName", des.encrypt(name));
			editor.putString("passWord", des.encrypt(pwd));
			editor.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
