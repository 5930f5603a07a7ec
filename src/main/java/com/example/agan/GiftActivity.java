/*
 * Transfers points to another registered user, identified by phone number. When the phone field
 * loses focus, a worker thread looks the number up through MineConnection.findCarNumber. A hit
 * stores carNumber and friendId, and the handler (what 1) enables commit and shows the friend's
 * car number. When the field gains focus again, friendId is cleared and commit is disabled, so a
 * gift always needs a fresh lookup. onClick checks the friend, the pay password, that an amount
 * was entered and the balance, in that order. It then sends the gift on a second thread and
 * reports the outcome on the UI thread.
 */
package com.example.agan;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener{

	private EditText integral, phone, password ;
	private Button commit ;
	private TextView car_number ;
	private String carNumber, friendId="" ;
	
	/**
	 * carNumber is set on the worker thread before this message is sent, so the text shows the
	 * number just looked up.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				commit.setClickable(true) ;
				commit.setBackgroundResource(R.drawable.icon_denglu);
				car_number.setVisibility(View.VISIBLE);
				car_number.setText("好友车牌号："+carNumber);
				break;
			}
		}
	} ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		initTitleBar(R.drawable.icon_back, "", -1, this);
		integral = (EditText)findViewById(R.id.integral);
		phone = (EditText)findViewById(R.id.phone);
		password = (EditText)findViewById(R.id.password);
		commit = (Button)findViewById(R.id.commit);
		car_number = (TextView)findViewById(R.id.car_number);
		commit.setOnClickListener(this);
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Editing the phone number invalidates any earlier match, so the id, the button
				// and the car-number label are all reset together.
				if (hasFocus) {
					friendId = "" ;
					commit.setClickable(false) ;
					commit.setBackgroundColor(Color.GRAY);
					car_number.setVisibility(View.GONE);
				} else {
					// Commit is enabled straight away only if an id is already known; otherwise it
					// waits for the lookup below to enable it through the handler.
					if (!friendId.isEmpty()) {
						commit.setClickable(true) ;
						commit.setBackgroundResource(R.drawable.icon_denglu);
					}
					thread = new Thread(){
						public void run(){
							try {
								JSONObject json;
								// The phone text is read on the worker thread. An empty field is
								// still sent as an empty string.
								json = MineConnection.findCarNumber(phone.getText().toString()) ;
								if(json==null){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											ToastUtil.show(GiftActivity.this, "网络异常");
										}
									});
									
								}else if("-1".equals(json.getString("state"))){
									//手机号未注册
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											car_number.setVisibility(View.GONE);
											friendId = "" ;
											ToastUtil.show(GiftActivity.this, "该手机号未注册");
										}
									});
								}else{
									// Any state other than "-1" counts as a match and must carry
									// carNumber and customerId. If either is missing, the
									// JSONException is caught and the screen does not change.
									carNumber = json.getString("carNumber");
									friendId = json.getString("customerId");
									Message message = handler.obtainMessage() ;
									message.what = 1 ;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} ;
					thread.start();
				}
			}
		});
		
	}
	private Thread thread, thread2 ;
	@Override
	protected void onDestroy() {
		// thread2 exists only after a gift has been submitted. When it is null, the exception is
		// caught here and super.onDestroy still runs.
		try {
			thread.interrupt() ;
			thread2.interrupt() ;
			thread = null ;
			thread2 = null ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.commit:
			// The checks stop at the first failure. For example, with a balance of 50 and an
			// entered amount of "80", 50 < 80 shows the "not enough points" message and nothing is
			// sent.
			if (friendId.isEmpty()) {
				ToastUtil.show(this, "手机号码有误");
			} else if (!MineConnection.customer.getPayPwd().equals(password.getText().toString())) {
				ToastUtil.show(this, "支付密码错误");
			} else if (integral.getText().toString().isEmpty()) {
				ToastUtil.show(this, "请输入赠送的积分");
			} else if (MineConnection.customer.getIntegral()<Double.parseDouble(integral.getText().toString())) {
				
				ToastUtil.show(this, "您的积分不够了");
			} else {
				thread2=new Thread(){
					public void run(){
						try {
							// The amount goes to the server exactly as typed, as a string, not as
							// the parsed double used in the balance check.
							boolean give = MineConnection.give(friendId, integral.getText().toString(), GiftActivity.this) ;
							if(give){
								// getPersonalInfo finishes on this worker thread before the
								// success message is posted to the UI thread.
								MineConnection.getPersonalInfo(GiftActivity.this);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.show(GiftActivity.this, "赠送成功");
										// startTo is called with this same class and this instance
										// then finishes, so the screen comes back with empty
										// fields.
										startTo(GiftActivity.class) ;
										finish() ;
									}
								});
								
							}else{
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.show(GiftActivity.this, "赠送失败");
									}
								});
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} ;
				thread2.start() ;
				
			}
			break;

		default:
			break;
		}
	}

}
