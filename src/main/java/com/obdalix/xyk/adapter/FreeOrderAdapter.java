/*
 * Lists orders for service items bought with points. Each row shows store name, service, order
 * number, order time and a used or unused label. The constructor copies the caller's list into a
 * new ArrayList. setOrderList swaps in a shallow clone and redraws, but ignores null. Rows are
 * recycled through a ViewHolder in the row tag, and no images are loaded.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdalix.xyk.entity.Order;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FreeOrderAdapter。
 * @Description: 积分购买的服务项目订单列表的适配器
 */
public class FreeOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Order> list;

	public FreeOrderAdapter(Context context, List<Order> list) {
		super();
		this.context = context;
		// 保存副本：列表由后台线程填充，刷新时才交给适配器
		this.list = new ArrayList<Order>(list);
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
		// Ids are positions, so they move when setOrderList supplies a different list.
		return position;
	}

	/**
	 * 保存列表的浅拷贝并刷新，传入null时保留当前列表
	 */
	public void setOrderList(ArrayList<Order> list) {
		// With null the adapter keeps showing its current orders and skips the redraw.
		if (list != null) {
			// The clone copies only the list container; the Order objects stay shared with the
			// caller.
			this.list = (ArrayList<Order>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_free_order, null);
			holder = new ViewHolder();
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.service = (TextView) convertView.findViewById(R.id.service);
			holder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_statue = (TextView) convertView
					.findViewById(R.id.order_statue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		holder.store_name.setText(order.getStore_name());
		holder.service.setText(order.getService());
		holder.order_number.setText(order.getOrder_number());
		holder.order_time.setText(order.getOrder_time());
		// 状态1为已在店铺使用，0为未使用
		if (order.getOrder_statue() == 1) {
			holder.order_statue.setText("已使用");
			holder.order_statue.setTextColor(Color.rgb(0, 180, 13));
		} else {
			holder.order_statue.setText("未使用");
			holder.order_statue.setTextColor(Color.rgb(254, 152, 3));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView store_name;
		TextView service;
		TextView order_number;
		TextView order_time;
		TextView order_statue;
	}
}
