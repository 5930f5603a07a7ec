/*
 * Shows the user's collected stores, one row per Store with its icon, name and collector count.
 * The constructor and setList copy the given list into a new ArrayList. Later edits to the
 * caller's list reach the screen only through setList, which then calls notifyDataSetChanged.
 * getView recycles rows through a ViewHolder stored as the row tag. It loads icons through the
 * shared ImageLoader with options built once in the constructor.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.entity.Store;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CollectStoresAdapter。
 * @Description: 收藏店铺列表的适配器，显示店铺图标、名称和收藏人数
 */
public class CollectStoresAdapter extends BaseAdapter {
	private List<Store> stores;
	private Context context;
	private DisplayImageOptions options;

	public CollectStoresAdapter(List<Store> stores, Context context) {
		super();
		// The copy holds the same Store objects as the caller's list, and a null argument throws
		// NullPointerException from the ArrayList constructor.
		this.stores = new ArrayList<Store>(stores);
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
		return stores.size();
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever setList changes the order.
		return position;
	}

	/**
	 * 保存列表的副本并刷新
	 */
	public void setList(List<Store> stores) {
		// There is no null check here, so passing null throws instead of keeping the current rows.
		this.stores = new ArrayList<Store>(stores);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collect_store_item, null);
			holder = new ViewHolder();
			holder.store_icon = (ImageView) convertView
					.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.collection_number = (TextView) convertView
					.findViewById(R.id.collection_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Store store = stores.get(position);
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/album" + store.getIcon(),
				holder.store_icon, options);
		holder.store_name.setText(store.getStoreName());
		// The count is concatenated as is, so a store with 12 collectors shows "12人收藏".
		holder.collection_number.setText(store.getCollectNumber() + "人收藏");
		return convertView;
	}

	static class ViewHolder {
		ImageView store_icon;
		TextView store_name;
		TextView collection_number;
	}
}
