/*
 * Adapter that shows each string of the caller's list in an address_item row. It keeps the list by
 * reference, so the caller changes the list in place and then calls notifyDataSetChanged, as
 * ProvinceActivity does.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.agan.R;

import java.util.List;

/**
 * @ClassName: AddressAdapter。
 * @Description: 省、市、区名称列表的适配器
 */
public class AddressAdapter extends BaseAdapter {
	private List<String> items;
	private Context context;

	public AddressAdapter(List<String> items, Context context) {
		super();
		// The reference is stored as given, so later changes to the caller's list show up on the
		// next refresh.
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay tied to an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when there is none to reuse; reused rows take their
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_item, null);
			holder = new ViewHolder();
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets the text, so a reused row never keeps text from the item it showed
		// before.
		holder.address.setText(items.get(position));
		return convertView;
	}

	/**
	 * Caches the TextView so findViewById runs once per row view.
	 */
	static class ViewHolder {
		TextView address;
	}
}
