/*
 * Shows a store's service items, each row with the item name and the points it costs, without any
 * action button. The caller's list is held by reference, so edits to it appear after
 * notifyDataSetChanged. getView recycles rows through a ViewHolder kept in the row tag.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdalix.xyk.entity.ServiceItem;
import com.example.agan.R;

import java.util.List;

/**
 * @ClassName: ServiceAdapter。
 * @Description: 店铺服务项目列表的适配器，显示项目名称和所需积分
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceItem> list;

	public ServiceAdapter(Context context, List<ServiceItem> list) {
		super();
		this.context = context;
		// The list is kept, not copied.
		this.list = list;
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
		// Row ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 调用者用getView(i, null, listView)测量行高，行布局不依赖父控件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.integral = (TextView) convertView
					.findViewById(R.id.integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceItem item = list.get(position);
		holder.name.setText(item.getName());
		// Points are concatenated as is, so 30 shows "30积分".
		holder.integral.setText(item.getIntegral() + "积分");
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView integral;
	}
}
