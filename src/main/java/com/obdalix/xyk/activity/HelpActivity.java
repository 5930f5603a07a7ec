/*
 * Shows the static help layout. The back icon in the title bar closes the screen, and the activity
 * registers itself with ExitApplication's instance.
 */
package com.obdalix.xyk.activity;

import android.os.Bundle;
import android.view.View;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;

/**
 * @ClassName: HelpActivity
 * @Description: 帮助界面，介绍预约洗车、积分、红包和代金券的使用方法
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTitleBar(R.drawable.icon_back, "帮助", -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ExitApplication.getInstance().addActivity(this);
	}
}
