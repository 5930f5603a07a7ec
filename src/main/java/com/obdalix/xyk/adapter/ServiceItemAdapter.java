/*
 * Lists a free-wash store's service items with a buy button on each row. A tap opens
 * ChitPayActivity with extras naming the item, the store and the points to pay. The Store is
 * supplied once at construction and used for every row. The item list is held by reference, so the
 * caller's edits show after notifyDataSetChanged.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdalix.xyk.activity.ChitPayActivity;
import com.obdalix.xyk.entity.ServiceItem;
import com.obdalix.xyk.entity.Store;
import com.example.agan.R;

import java.util.List;

/**
 * @ClassName: ServiceItemAdapter。
 * @Description: 免费洗车店铺的服务项目列表，点击购买进入积分支付
 */
public class ServiceItemAdapter extends BaseAdapter {
	private List<ServiceItem> list;
	private Context context;
	/**
	 * Every row's purchase is made against this one store.
	 */
	private Store store;

	public ServiceItemAdapter(List<ServiceItem> list, Context context,
			Store store) {
		super();
		this.list = list;
		this.context = context;
		this.store = store;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 调用者用getView(i, null, listView)测量行高，行布局不依赖父控件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.integral = (TextView) convertView
					.findViewById(R.id.integral);
			holder.buy = (Button) convertView.findViewById(R.id.buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ServiceItem item = list.get(position);
		holder.name.setText(item.getName());
		holder.integral.setText(item.getIntegral() + "积分");
		// The listener is replaced on each bind, so a recycled row's button always buys the item
		// currently at its position.
		holder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用积分购买该服务项目，支付积分预填为项目所需积分
				Intent intent = new Intent(context, ChitPayActivity.class);
				// The extra keys are plain strings with no shared constant, so the receiving
				// activity has to read exactly these spellings.
				intent.putExtra("activity", "freeDetail");
				intent.putExtra("serviceItemId", item.getId());
				intent.putExtra("serviceName", item.getName());
				intent.putExtra("storeId", store.getId());
				intent.putExtra("storeName", store.getStoreName());
				// The item's required points are passed as the chit amount, which fills in the
				// amount on the payment screen.
				intent.putExtra("chit", item.getIntegral());
				// This works as written when context is an Activity; a non-Activity context would
				// need the new-task flag on the intent.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView integral;
		Button buy;
	}
}
