/*
 * Lists car-wash records with their review state: store icon, store name, date and a coloured
 * status label. The constructor and setList copy the caller's list into a new ArrayList, and
 * setList then calls notifyDataSetChanged to redraw. getView reuses recycled rows via a ViewHolder
 * in the row tag. Icons go through the shared ImageLoader with one set of cached, unscaled,
 * RGB_565 options that show the blank drawable while loading or on failure.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.entity.Evaluate;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: EvaluateAdapter。
 * @Description: 洗车评价列表的适配器，显示店铺图标、店名、日期和评价状态
 */
public class EvaluateAdapter extends BaseAdapter {
	private List<Evaluate> list;
	private Context context;
	private DisplayImageOptions options;

	public EvaluateAdapter(List<Evaluate> list, Context context) {
		super();
		// Only the list container is copied; the Evaluate objects are shared, and a null list
		// throws NullPointerException.
		this.list = new ArrayList<Evaluate>(list);
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank).build();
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

	/**
	 * 保存列表的副本并刷新
	 */
	public void setList(List<Evaluate> list) {
		// Replacing the list drops every old row at once. A null argument throws rather than being
		// ignored.
		this.list = new ArrayList<Evaluate>(list);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.free_order, null);
			holder = new ViewHolder();
			holder.store_icon = (ImageView) convertView
					.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Evaluate evaluate = list.get(position);
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/album" + evaluate.getIcon(),
				holder.store_icon, options);
		holder.store_name.setText(evaluate.getStore_name());
		holder.date.setText(evaluate.getDate());
		// 状态1为已评价，0为未评价
		if (evaluate.getStatus() == 1) {
			holder.state.setText("已评价");
			// Green marks a reviewed record; the orange below marks one still waiting.
			holder.state.setTextColor(Color.rgb(0, 180, 13));
		} else {
			holder.state.setText("待评价");
			holder.state.setTextColor(Color.rgb(254, 152, 3));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView store_icon;
		TextView store_name;
		TextView date;
		TextView state;
	}
}
