/*
 * Shows a list of chits, each row giving a store's round icon, the store name and the face value
 * followed by a fixed text suffix. The adapter keeps its own copy of the list, taken in the
 * constructor and replaced through setList, so adding or removing items in the caller's list has
 * no effect on the rows until setList is called. Icons load through the shared ImageLoader, using
 * one set of display options built once per adapter.
 */
package com.obdalix.xyk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.view.CircleImageView;
import com.obdalix.xyk.entity.Chit;
import com.obdalix.xyk.utils.AsyncImageTask;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ChitAdapter extends BaseAdapter {
	private ArrayList<Chit> list;
	private Context context;
	private ListView listView;
	private AsyncImageTask imageTask;
	DisplayImageOptions options;


	public ChitAdapter(ListView listView, ArrayList<Chit> list, Context context) {
		super();
		// Cloning the ArrayList gives the adapter its own list, but the Chit objects inside are
		// shared with the caller's list.
		this.list = (ArrayList<Chit>) list.clone();
		this.context = context;
		this.listView = listView;
		imageTask = new AsyncImageTask();
		// Images are cached in memory and on disk and decoded as RGB_565, and the blank drawable
		// is shown while loading, for an empty URI and on failure.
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

	/**
	 * A null list is ignored and the current rows stay; otherwise the copy is swapped in and the
	 * view is told to redraw.
	 */
	public void setList(ArrayList<Chit> list) {
		if (list != null) {
			this.list = (ArrayList<Chit>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when there is no view to reuse; the ViewHolder kept in the
			// tag spares repeat findViewById lookups on reused rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.chit_item, null);
			holder = new ViewHolder();
			holder.store_icon = (CircleImageView) convertView.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.faceValue = (TextView) convertView.findViewById(R.id.face_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chit chit = list.get(position);
		holder.store_icon.setTag(position);
		// The icon field is a path that is appended to a fixed server album prefix.
		ImageLoader.getInstance().displayImage("http://203.0.113.1:8080/album" + chit.getIcon(), holder.store_icon,options);
		holder.store_name.setText(chit.getStore_name());
		holder.faceValue.setText(chit.getFace_value()+"元代金券");
		return convertView;
	}
	static class ViewHolder {
		CircleImageView  store_icon;
		TextView store_name;
		TextView faceValue;
	}

}
