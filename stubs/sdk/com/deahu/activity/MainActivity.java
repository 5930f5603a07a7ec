/*
 * Stand-in for the outside violation-lookup module (违章查询) that the "我的" screen opens. The
 * module is not part of this program, so the screen only says that the lookup is not available.
 */
package com.deahu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @ClassName: MainActivity
 * @Description: 违章查询模块的替身：提示此处不可用
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notice = new TextView(this);
		notice.setGravity(Gravity.CENTER);
		notice.setTextSize(18);
		notice.setText("违章查询模块不在本程序中，此处不可用");
		setContentView(notice);
	}
}
