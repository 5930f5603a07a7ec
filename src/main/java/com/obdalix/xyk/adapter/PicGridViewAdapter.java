/*
 * Backs a grid of photo cells, each an ImageView whose background comes either from image bytes
 * held in a PhotoEntiy or from a network album image loaded through Universal Image Loader. When
 * asked, the constructor appends an extra entry built from the add-button drawable to the caller's
 * own list, so that list grows by one and the entry sits last. getView then picks the source for
 * each item by its path: "--" means stored bytes, any other non-null path is fetched from the
 * album server, and a null path is drawn from bytes only at the last position.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PicGridViewAdapter extends BaseAdapter{
	private boolean add = false;
	private List<PhotoEntiy> list;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * 构造方法
	 * @param list
	 * @param context
	 * @param add 决定是否显示  添加按钮
	 */
	public PicGridViewAdapter(List<PhotoEntiy> list, Context context, boolean add) {
		if (add) {
			this.add = add;
			// The caller's list is modified, not a copy, so getCount includes this entry, and it
			// has to stay the last element for getView's last-position check.
			list.add(new PhotoEntiy(ConvertBitmapAndByteArray.getBytes(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_add)), 0, 0));
		}
		this.list = list;
		this.context = context;
		// Options shared by every network load: memory and disc caching, no scaling, RGB_565 to
		// halve per-pixel memory compared with ARGB_8888, and the blank drawable while loading,
		// for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank).showImageOnFail(R.drawable.blank)
				.build();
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_gridview_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView)convertView.findViewById(R.id.add);
			convertView.setTag(holder);
		}else {
			holder  = (ViewHolder)convertView.getTag();
		}
		
		PhotoEntiy photoEntiy = list.get(position);
		holder.pic.setTag(position);
		if (photoEntiy.getPhotoPath() != null) {//如果这个是请求网络加载下来的
			if ("--".equals(photoEntiy.getPhotoPath())) {//如果是本地自己存的
				Bitmap bitmap = ConvertBitmapAndByteArray.getBitmap(list.get(position).getBuff());
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				holder.pic.setBackground(drawable);
			}else {//网络图片
				// Setting blank first stops a recycled cell from showing the previous item's
				// picture while the network image loads.
				holder.pic.setBackgroundResource(R.drawable.blank);
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album" + photoEntiy.getPhotoPath(), holder.pic, options);
			}
		}else {//本地添加的
			// With a null path, bytes are drawn only for the last item, where the constructor
			// placed the add entry.
			if (position == list.size() - 1) {//此时是要添加图片的按钮
				//此处添加的是本地添加的（自己传进来的blob，经过bitmap转化而来的）
				Bitmap bitmap = ConvertBitmapAndByteArray.getBitmap(list.get(position).getBuff());
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				holder.pic.setBackground(drawable);
			}
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView pic;
	}
}
