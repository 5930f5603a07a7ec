/*
 * Stand-in for the online (Alipay-style) payment screen, billing that is not part of this
 * program. It shows what is to be paid: from PayOneActivity the amount is typed into the
 * app's ExternalFragment, from ChitDetailActivity it is the voucher's price. Paying always
 * answers unpaid; no payment happens, so nothing is reported to the server.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agan.R;
import com.obdalix.view.TitleBar;
import com.obdalix.xyk.fragment.ExternalFragment;

/**
 * @ClassName: PayDemoActivity
 * @Description: 在线支付的替身：显示应付内容，支付总是未完成
 */
public class PayDemoActivity extends FragmentActivity implements View.OnClickListener {

	private ExternalFragment externalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(R.drawable.icon_back, "在线支付", -1, this);

		Intent intent = getIntent();
		String orderNumber = intent.getStringExtra("orderNumber");
		TextView order = (TextView) findViewById(R.id.order_number);
		if (intent.getBooleanExtra("fromChit", false)) {
			// 购买代金券：金额为代金券售价
			order.setText("订单号：" + orderNumber + "\n应付金额：" + intent.getStringExtra("money") + "元");
		} else {
			// 向商户付款：金额在ExternalFragment中输入
			order.setText("订单号：" + orderNumber);
			externalFragment = new ExternalFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment, externalFragment).commit();
		}
		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (externalFragment != null) {
			// 向商户付款：由ExternalFragment的确认支付按钮付款
			findViewById(R.id.pay).setVisibility(View.GONE);
			findViewById(R.id.commit).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;
		case R.id.commit:
		case R.id.pay:
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
