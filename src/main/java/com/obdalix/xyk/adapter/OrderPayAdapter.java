/*
 * After a store's QR code is scanned, lists that store's unused orders, each row carrying a finish
 * button. A tap runs PayConnection.finishOrder on a new background thread with the order id and
 * the scanned store phone. The outcome goes back to the caller's Handler as what 3 for success or
 * 4 for failure, so the caller's Handler must recognise those codes. The list is held by
 * reference, not copied, so the caller's edits appear once notifyDataSetChanged is called on this
 * adapter.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdalix.xyk.connection.PayConnection;
import com.obdalix.xyk.entity.Order;
import com.example.agan.R;

import java.util.List;

/**
 * @ClassName: OrderPayAdapter。
 * @Description: 扫码后显示在该店购买且未使用的服务项目，点击完成订单在店铺使用
 */
public class OrderPayAdapter extends BaseAdapter {
	private Context context;
	private List<Order> list;
	private Handler handler;
	/** 扫描二维码得到的店铺电话 */
	private String phone;

	public OrderPayAdapter(Context context, List<Order> list, Handler handler,
			String phone) {
		super();
		this.context = context;
		// The caller's list itself is kept. Removing a finished order from it and calling
		// notifyDataSetChanged is how a row would disappear.
		this.list = list;
		this.handler = handler;
		this.phone = phone;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_order_item, null);
			holder = new ViewHolder();
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.service = (TextView) convertView.findViewById(R.id.service);
			holder.btn_toFinish = (Button) convertView
					.findViewById(R.id.btn_toFinish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Order order = list.get(position);
		holder.store_name.setText(order.getStore_name());
		holder.service.setText(order.getService());
		// The listener is replaced on every bind, so a recycled button always acts on the order
		// now at this position, captured through the final variable.
		holder.btn_toFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在子线程中提交完成订单，结果交给handler：3完成，4失败
				new Thread() {
					public void run() {
						// result starts false, so an exception thrown by finishOrder is reported
						// as failure (4) after its stack trace is printed.
						boolean result = false;
						try {
							result = PayConnection.finishOrder(order.getId(),
									phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The message is posted from the worker thread and handled on the
						// Handler's own looper thread, which is where any UI updates in response
						// must happen.
						Message msg = handler.obtainMessage();
						msg.what = result ? 3 : 4;
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView store_name;
		TextView service;
		Button btn_toFinish;
	}
}
