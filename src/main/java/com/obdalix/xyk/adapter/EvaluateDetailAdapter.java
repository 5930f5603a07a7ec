/*
 * Shows customer evaluations of a store, one row per entry with user, time, text, three scores and
 * the store's reply. Like the chit list adapter, it holds a cloned copy of the list, which is
 * replaced only through setList; setList ignores null. Each score is passed through setFontColor,
 * which wraps the number in red-font HTML before it is joined to its label.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdalix.xyk.entity.CustomEvaluateDetail;
import com.example.agan.R;

import java.util.ArrayList;

public class EvaluateDetailAdapter extends BaseAdapter {
	private ArrayList<CustomEvaluateDetail> list;
	private Context context;

	public EvaluateDetailAdapter(ArrayList<CustomEvaluateDetail> list,
			Context context) {
		super();
		// Cloning keeps this adapter's rows separate from later adds or removes on the caller's
		// list; the entries themselves are shared.
		this.list = (ArrayList<CustomEvaluateDetail>) list.clone();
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

	public void setList(ArrayList<CustomEvaluateDetail> list) {
		if (list != null) {
			this.list = (ArrayList<CustomEvaluateDetail>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The entry is read before the recycle check, so position must be below getCount.
		CustomEvaluateDetail ced = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.evaluate_detail_item, null);
			holder = new ViewHolder();
			holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_evaluate_detail = (TextView) convertView.findViewById(R.id.tv_evaluate_detail);
			holder.tv_tech_score = (TextView) convertView.findViewById(R.id.tv_tech_score);
			holder.tv_att_score = (TextView) convertView.findViewById(R.id.tv_att_score);
			holder.tv_env_score = (TextView) convertView.findViewById(R.id.tv_env_score);
			holder.store_reply = (TextView) convertView.findViewById(R.id.store_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_user.setText("用户" + ced.getName());
		holder.tv_time.setText(ced.getTime());
		// A description of "--" counts as none and shows empty.
		holder.tv_evaluate_detail.setText("--".equals(ced.getDescription()) ? "" : ced.getDescription());
		holder.tv_att_score.setText("态度" + setFontColor(ced.getScore_att()));
		holder.tv_env_score.setText("环境" + setFontColor(ced.getScore_env()));
		holder.tv_tech_score.setText("技术" + setFontColor(ced.getScore_tech()));

		// The reply line is empty when the store has not replied.
		holder.store_reply.setText(ced.getStore_reply() == null ? "" : "店家回复:" + ced.getStore_reply());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_user;

		TextView tv_time;

		TextView tv_evaluate_detail;

		TextView tv_tech_score;

		TextView tv_att_score;

		TextView tv_env_score;
		
		Button btn_reply;
		
		TextView store_reply;

	}

	/**
	 * Example: a score of 4.5 becomes the markup <font color='red'>4.5</font>, which Html.fromHtml
	 * parses into styled text.
	 */
	private Spanned setFontColor(double score) {
		String htmlString = "<font color='red'>" + score + "</font>";
		return Html.fromHtml(htmlString);
	}

}
