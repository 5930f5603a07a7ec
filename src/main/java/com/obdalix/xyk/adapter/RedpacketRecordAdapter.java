/*
 * Lists red packet records as rows showing store name, time and score, and shows a month header
 * above a row when its month differs from the row before it. Each header decision compares an item
 * only with its predecessor in the list, so rows group under headers only when the list is ordered
 * by time.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdalix.xyk.entity.RedPacket;
import com.example.agan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedpacketRecordAdapter extends BaseAdapter {
	private List<RedPacket> list;
	private Context context;

	public RedpacketRecordAdapter(List<RedPacket> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.redpacket_record_for_month, null);
			holder = new ViewHolder();
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RedPacket redPacket = list.get(position);
		RedPacket lastRp = null;
		if(position > 0){
			lastRp = list.get(position - 1);
		}
		// && binds tighter than ||, so this reads as: first row, or same year with a different
		// month. Date.getMonth is zero-based, hence the +1: month index 2 prints "3月". The first
		// row never shows its year.
		if (lastRp == null
				|| redPacket.getTime().getYear() == lastRp.getTime().getYear()
				&& redPacket.getTime().getMonth() != lastRp.getTime().getMonth()) {//位置0，或同一年但月份不一样
			holder.month.setVisibility(View.VISIBLE);
			holder.month.setText((redPacket.getTime().getMonth() + 1) + "月");
		}else if(redPacket.getTime().getYear() == lastRp.getTime().getYear()
				&& redPacket.getTime().getMonth() == lastRp.getTime().getMonth()) {
			holder.month.setVisibility(View.GONE);
		}else if(redPacket.getTime().getYear() != lastRp.getTime().getYear()) {
			holder.month.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf=  new SimpleDateFormat("yyyy");
			holder.month.setText(sdf.format(redPacket.getTime()) + "年" + (redPacket.getTime().getMonth() + 1) + "月");
		}
		holder.store_name.setText(redPacket.getStore_name());
		Date time = redPacket.getTime();
		// Each row shows only month, day and 24-hour time; the year is left to the header.
		SimpleDateFormat format =  new SimpleDateFormat("MM-dd HH:mm");
        holder.time.setText(format.format(time));
		holder.score.setText(redPacket.getScore() + "分");
		return convertView;
	}

	static class ViewHolder {
		TextView month;
		TextView store_name;
		TextView time;
		TextView score;
	}
}
