/*
 * Takes the user's feedback text and a checkbox choice and sends them on a background thread
 * through FeedbackConnection.commitFeedback. The outcome is shown as a toast on the UI thread, and
 * the text box is cleared only on success. The back icon finishes the activity, and onDestroy
 * interrupts the last submit thread.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.FeedbackConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 用户反馈
 */
public class UserFeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	private Button submit; // 提交按钮
	private CheckBox agreen;
	private EditText advice; // 用户反馈意见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		initTitleBar(R.drawable.icon_back, "用户反馈", -1,
				UserFeedBackActivity.this);
		initView();
		ExitApplication.getInstance().addActivity(UserFeedBackActivity.this);
	}

	@Override
	protected void onDestroy() {
		try {
			// thread is null if nothing was submitted; the resulting NullPointerException is
			// caught, so super.onDestroy still runs.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		advice = (EditText) findViewById(R.id.advice);
		agreen = (CheckBox) findViewById(R.id.agreen);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(UserFeedBackActivity.this);
		// The back icon comes from the title bar set up by initTitleBar and is handled in onClick
		// like the submit button.
		ImageView backImageView = (ImageView)findViewById(R.id.titilebar_left);
		backImageView.setOnClickListener(UserFeedBackActivity.this);
	}

	/**
	 * 提交用户反馈信息
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left://返回
			finish();
			break;
		case R.id.submit:
			final String content = advice.getText().toString();
			// Empty text sends nothing; text made only of spaces still passes this check.
			if (!content.isEmpty()) {
				// Each submit starts a new thread and overwrites the field, so only the latest one
				// can be interrupted.
				thread = new Thread() {
					@Override
					public void run() {
						try {
							boolean success = FeedbackConnection.commitFeedback(
									content, agreen.isChecked(), UserFeedBackActivity.this);
							if (success) {// 提交成功
								// The toast and setText touch views, so they are posted to the UI
								// thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(UserFeedBackActivity.this,"谢谢您的反馈");
										advice.setText("");
									}
								});
							} else {// 提交失败
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(UserFeedBackActivity.this,"反馈失败");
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
				thread.start();
			}
			break;

		}
	}

	private Thread thread;
}
