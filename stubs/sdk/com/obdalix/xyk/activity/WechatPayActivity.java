/*
 * Stand-in for the WeChat Pay screen, billing that is not part of this program (WeChat is
 * absent here). It shows what is to be paid and paying always answers unpaid; no payment
 * happens, so nothing is reported to the server.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agan.R;
import com.obdalix.view.TitleBar;

/**
 * @ClassName: WechatPayActivity
 * @Description: 微信支付的替身：显示应付内容，支付总是未完成
 */
public class WechatPayActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_pay);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(R.drawable.icon_back, "微信支付", -1, this);

		Intent intent = getIntent();
		TextView order = (TextView) findViewById(R.id.order_number);
		if (intent.getBooleanExtra("fromChit", false)) {
			// 购买代金券
			order.setText("订单号：" + intent.getStringExtra("orderNumber")
					+ "\n应付金额：" + intent.getStringExtra("money") + "元");
		} else {
			// 向商户付款
			order.setText("向商户付款，商户编号：" + intent.getIntExtra("storeId", -1));
		}
		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.pay:
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
