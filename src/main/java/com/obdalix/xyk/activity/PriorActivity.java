/*
 * Entry page for the priority car-wash feature. The first launch shows an explanatory layout and
 * records in the "config" preferences that it has been seen. Later launches show a banner layout
 * instead. Both layouts offer buttons that open AppointActivity and NearbyActivity.
 */
package com.obdalix.xyk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;

public class PriorActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_appoint;
	private Button btn_nearby;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private TextView chinese_agan;
	private TextView english_agan;
	private ImageView adv;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	
	private boolean firstTime=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 退出app
		ExitApplication.getInstance().addActivity(this);
		
		sp=getSharedPreferences("config", MODE_PRIVATE);
		// The default is true, so an install with no stored flag counts as the first visit.
		firstTime=sp.getBoolean("firstTime", true);

		if (firstTime) {
			// The layout is chosen before any findViewById, so each initView method looks up ids
			// in the layout just set.
			setContentView(R.layout.activity_prior);
			// "firstTime"代表已经用过了
			firstTime=false;
			editor=sp.edit();
			editor.putBoolean("firstTime", firstTime);
			// commit writes synchronously, so the intro is shown only once, even if the app is
			// killed soon after.
			editor.commit();
			initView1();
		}else {
			setContentView(R.layout.activity_prior2);
			initView2();
		}
		
		// Runs after either layout is set; both layouts must contain the title bar and the
		// btn_appoint/btn_nearby ids.
		initTitleBar(R.drawable.icon_back, "优先洗车", -1, this);
		findViewById(R.id.titilebar_left).setOnClickListener(this);
	}
	
	private void initView2() {
		adv = (ImageView) findViewById(R.id.adv);
		adv.setBackgroundResource(R.drawable.pic_banner);
		btn_appoint = (Button) findViewById(R.id.btn_appoint);
		btn_nearby = (Button) findViewById(R.id.btn_nearby);
		btn_appoint.setOnClickListener(this);
		btn_nearby.setOnClickListener(this);
	}

	private void initView1() {

		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		btn_appoint = (Button) findViewById(R.id.btn_appoint);
		btn_nearby = (Button) findViewById(R.id.btn_nearby);
		btn_appoint.setOnClickListener(this);
		btn_nearby.setOnClickListener(this);
		
		tv2.setText("　　您可通过“优先洗车”与洗车店预约洗车时间，届时即可优先洗车，无需排队等待。以下两种方式供您选择：");
		// The coloured label and the grey description are combined in one HTML string and rendered
		// with Html.fromHtml.
		String string = "<font color='#fe9803'>指定洗车店：</font><font color='#444'>预约一家熟悉的洗车店</font>";
		tv3.setText(Html.fromHtml(string));
		String string2 = "<font color='#fe9803'>附近洗车店：</font><font color='#444'>将洗车需求发送到附近洗车店，从响应的店家中选择一家预约</font>";
		tv4.setText(Html.fromHtml(string2));
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.btn_appoint:
			startTo(AppointActivity.class);
			break;
		case R.id.btn_nearby:
			startTo(NearbyActivity.class);
			break;
		}
	}
	
}
