/*
 * Splash screen that counts down and then opens HomeActivity, while registering the device with
 * JPush under an alias built from the stored user name. init starts push and posts MSG_SET_ALIAS.
 * mHandler passes the alias to JPush, and mAliasCallback logs the outcome or reschedules the same
 * message. The countdown thread shares the index field with the label handler.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.jpush.ExampleUtil;
import com.example.agan.R;

import java.util.Set;

public class FlushActivity extends InstrumentedActivity {
	private int index=3;
	private Thread thread;
	private TextView tv;
	private static final String TAG = "JPush";
	/**
	 * 设置推送别名
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * Code 0 and other codes are only logged. Code 6002 re-posts the same alias after 60 seconds,
	 * but only while ExampleUtil reports a connection.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "设置成功";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "设置别名超时";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "没有网络");
				}

				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// On the very first launch this instance starts a new FlushActivity, stores false
			// under "fistTime" and finishes. The new instance then takes the else branch and shows
			// the splash.
			SharedPreferences sp=getSharedPreferences("isFirstFlag", MODE_PRIVATE);
			boolean isFirstTime=sp.getBoolean("fistTime", true);
			if (isFirstTime) {
				Intent intent=new Intent(this, FlushActivity.class);
				this.startActivity(intent);
				sp.edit().putBoolean("fistTime", false).commit();
				finish();
				
			}else {
				setContentView(R.layout.activity_flush);
				tv=(TextView) findViewById(R.id.tv);
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		
	
	
	@Override
	protected void onResume() {
		JPushInterface.resumePush(this);
		
		// Each pass posts a label update, decrements index and sleeps one second. Starting from 3,
		// this gives about three seconds before HomeActivity opens with "fromFlush" set. index is
		// never reset, so a later resume skips the countdown.
		thread=new Thread(){
		  public void run() {
			  while (index>0) {
				  handler.sendEmptyMessage(-1);
				  index--;
				  try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			};
			  Intent intent=new Intent(FlushActivity.this, HomeActivity.class);
			  intent.putExtra("fromFlush", true);
			  startActivity(intent);
			  finish();
		};
	  };
	  thread.start();
	  super.onResume();
	};
	
	@Override
	protected void onDestroy() {
		try {
			thread.interrupt();
			thread=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	};
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	/**
	 * The stored user name is decrypted with DESUtil and prefixed with "demo_x" to form the push
	 * alias. If decryption throws, onCreate prints the exception and no alias is set.
	 */
	private void init() throws Exception{
		SharedPreferences sp=getSharedPreferences("config", MODE_PRIVATE);
		String userString = sp.getString("userName", "");
		DESUtil desUtil=new DESUtil();
		//初始化推送服务
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(this);

		String user = "demo_x"+desUtil.decrypt(userString);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, user));
	}
	
	/**
	 * Shows the current value of index in the countdown label. The worker thread may already have
	 * decremented it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			tv.setText(index+"秒跳过");
		};
	};
}
