/*
 * Lists chits as payment choices and lets the user pick at most one through a per-row select icon.
 * selected_position and select_item_num together hold the choice: a tap on the chosen row clears
 * it, and a tap on another row counts only while nothing is chosen. Each change is posted to the
 * handler as a message with what 3, carrying either the chosen Chit or a new Chit whose id,
 * downConsume and face value are all zero.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.entity.Chit;
import com.example.agan.R;

import java.util.List;

public class ChitPayAdapter extends BaseAdapter {
	private List<Chit> chits;
	private Context context;
	private Handler handler;
	/**
	 * Count of chosen chits; a new choice is accepted only while this is 0.
	 */
	private int select_item_num = 0;
	/**
	 * The position of the chosen chit, or -1.
	 */
	private int selected_position = -1;


	public ChitPayAdapter(List<Chit> chits, Context context,
			Handler handler) {
		super();
		this.chits = chits;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return chits.size();
	}

	@Override
	public Object getItem(int position) {
		return chits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.check_item, null);
			holder = new ViewHolder();
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Chit chit = chits.get(position);
		holder.value.setText(chit.getFace_value()+"元代金券");
		// The icon is set again on every bind so that a reused row shows the state of its current
		// position.
		holder.select.setBackgroundResource(position == selected_position ? R.drawable.icon_right11 : R.drawable.btn_choose11111);
		holder.select.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				// Example: with row 2 chosen, tapping row 2 clears the choice, while tapping row 4
				// does nothing until row 2 has been cleared.
				if (selected_position == position) {
					holder.select.setBackground(context.getResources().getDrawable(R.drawable.btn_choose11111));
					selected_position = -1;
					select_item_num--;
					Message message = handler.obtainMessage();
					message.what = 3;
					// When the choice is cleared, the handler receives a zeroed Chit rather than
					// null.
					Chit chit = new Chit();
					chit.setId(0);
					chit.setDownConsume(0.0);
					chit.setFace_value(0.0);
					message.obj = chit;
					handler.sendMessage(message);
				} else if (select_item_num==0) {
					holder.select.setBackground(context.getResources().getDrawable(R.drawable.icon_right11));
					selected_position = position;
					select_item_num++;
					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = chit;
					handler.sendMessage(message);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView select;
		TextView value;

	}

}
