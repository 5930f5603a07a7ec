/*
 * Feeds a grid of store service photos, each cell showing an image and its caption text. The
 * caller's list is kept by reference, with no setter, so changing the grid means editing that list
 * and calling notifyDataSetChanged. getView recycles cells through a ViewHolder in the tag. It
 * builds each image URL from a fixed prefix plus the photo path and loads it with the shared
 * ImageLoader, using options built once.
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

import com.obdalix.xyk.entity.PhotoEntiy;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * @ClassName: OtherStoreGridViewAdapter。
 * @Description: 店铺服务图片表格的适配器，显示图片和说明文字
 */
public class OtherStoreGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoEntiy> photos;
	private DisplayImageOptions options;

	public OtherStoreGridViewAdapter(Context context, List<PhotoEntiy> photos) {
		super();
		this.context = context;
		// The list is not copied, so the caller's later edits are what the grid shows after the
		// next redraw.
		this.photos = photos;
		// Caching in memory and on disk with the blank drawable for loading, empty and failed
		// states keeps recycled cells from showing a stale image.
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
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Cell ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.other_store_service_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoEntiy photo = photos.get(position);
		// The photo path is appended directly to the prefix with no separator added.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/album" + photo.getPhotoPath(),
				holder.img, options);
		holder.title.setText(photo.getTitle());
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
	}
}
