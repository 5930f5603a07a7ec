/*
 * Binds a list of Calculate records to ListView rows, each showing a round store icon, store name,
 * title, update time, read count and an optional advertisement image. The constructor and setList
 * each keep a shallow clone of the caller's list. Later edits to the caller's list therefore reach
 * the rows only when setList runs and calls notifyDataSetChanged. getView reuses recycled rows
 * through a ViewHolder kept in the row tag. It hands both images to the shared ImageLoader with
 * one set of display options built once per adapter.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.view.CircleImageView;
import com.obdalix.xyk.entity.Calculate;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * @ClassName: CalculateAdapter。
 * @Description: 划算信息列表的适配器，显示店铺图标、店名、标题、更新时间、阅读数和广告图
 */
public class CalculateAdapter extends BaseAdapter {
	private ArrayList<Calculate> list;
	private Context context;
	private ListView listView;
	private DisplayImageOptions options;

	public CalculateAdapter(ListView listView, ArrayList<Calculate> list,
			Context context) {
		super();
		// The clone is shallow: only the list container is separate, and the Calculate objects are
		// shared with the caller. A null list throws here, unlike setList, which ignores null.
		this.list = (ArrayList<Calculate>) list.clone();
		this.context = context;
		this.listView = listView;
		// Images are cached in memory and on disk, not scaled, and decoded as RGB_565 (two bytes
		// per pixel, no alpha). The blank drawable shows while loading, for an empty URI and on
		// failure, so a recycled row shows blank rather than the previous item's picture until the
		// new one arrives.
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
		// The id is the position itself, so the same record gets a different id once the list is
		// replaced or reordered.
		return position;
	}

	/**
	 * 保存列表的浅拷贝并刷新，传入null时保留当前列表
	 */
	public void setList(ArrayList<Calculate> list) {
		if (list != null) {
			this.list = (ArrayList<Calculate>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calculate_item, null);
			holder = new ViewHolder();
			holder.store_icon = (CircleImageView) convertView
					.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.update_time = (TextView) convertView
					.findViewById(R.id.update_time);
			holder.read_number = (TextView) convertView
					.findViewById(R.id.read_number);
			holder.adv = (ImageView) convertView.findViewById(R.id.adv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Calculate calculate = list.get(position);
		// The icon path from the entity is appended straight after the fixed prefix with no
		// separator added.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/album" + calculate.getIcon(),
				holder.store_icon, options);
		holder.store_name.setText(calculate.getStore_name());
		holder.title.setText(calculate.getTitile());
		holder.update_time.setText(calculate.getUpdate_time());
		holder.read_number.setText("阅读 " + calculate.getRead_num());
		// 没有广告图片时路径为""，隐藏广告图
		if (calculate.getAdvPath() != null
				&& !"".equals(calculate.getAdvPath())) {
			holder.adv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/album" + calculate.getAdvPath(),
					holder.adv, options);
		} else {
			// Cancelling stops a load started for the item this recycled row showed before from
			// finishing into the now hidden ad view later.
			ImageLoader.getInstance().cancelDisplayTask(holder.adv);
			holder.adv.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		CircleImageView store_icon;
		TextView store_name;
		TextView title;
		TextView update_time;
		TextView read_number;
		ImageView adv;
	}
}
