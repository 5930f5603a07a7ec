/*
 * Lists stores with icon, name, distance from a fixed point and collection count. Each row tags
 * its icon view with its position. The AsyncImageTask callback finds the view by that tag in the
 * ListView, so a late image lands only on a row still showing that position. Distance is measured
 * with Baidu's DistanceUtil between the constructor's coordinates and the store's. It is shown in
 * km from 1000 metres up and in m below, rounded to two decimals.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalix.view.CircleImageView;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.utils.AsyncImageTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.agan.R;

import java.math.BigDecimal;
import java.util.List;

public class OtherStoreAdapter extends BaseAdapter {
	private List<Store> list;
	private Context context;
	private double latitude;
	private double longitude;
	private ListView listView;
	private AsyncImageTask imageTask;

	public OtherStoreAdapter(ListView listView, List<Store> list,
			Context context, double latitude, double longitude) {
		super();
		// The caller's list is kept as is, not copied.
		this.list = list;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listView = listView;
		imageTask = new AsyncImageTask();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_item, null);
			holder = new ViewHolder();
			holder.store_icon = (CircleImageView) convertView
					.findViewById(R.id.circle_image);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.collection_number = (TextView) convertView
					.findViewById(R.id.collection_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Store otherStore = list.get(position);
		holder.store_icon.setTag(position);
		// The returned drawable is set as the icon's background straight away. The callback
		// receives the loaded image and the position passed in here, and sets the image on
		// whichever view is still tagged with that position.
		Drawable drawable = imageTask.loadImage(position,
				otherStore.getIcon(), new AsyncImageTask.ImageCallback() {
					@Override
					public void imageLoaded(Drawable image, int id) {
						if (image != null) {
							// findViewWithTag compares tags with equals, so the Integer id matches
							// the Integer position set above. A null result means no visible row
							// carries that position any more.
							ImageView mainBg = (ImageView) listView
									.findViewWithTag(id);
							if (mainBg != null) {
								mainBg.setImageDrawable(image);
							}
						}
					}
				});
		
		holder.store_icon.setBackground(drawable);
		holder.store_name.setText(otherStore.getStoreName());
		LatLng lat_start = new LatLng(latitude, longitude);
		LatLng lat_end = new LatLng(otherStore.getLatitude(),
				otherStore.getLongitude());
		double distance = DistanceUtil.getDistance(lat_start, lat_end);
		// Example: 1234.567 m becomes 1.234567, rounded half up to 1.23 km; 987.654 m stays in
		// metres and rounds to 987.65 m.
		if (distance >= 1000) {
			double df = new BigDecimal(distance / 1000).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.distance.setText("距" + df + "km");
		} else {
			double df = new BigDecimal(distance).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.distance.setText("距" + df + "m");
		}
		// Joining with an empty string turns the count into text; setText with a bare int would be
		// treated as a resource id.
		holder.collection_number.setText(otherStore.getCollectNumber() + "");
		return convertView;
	}

	static class ViewHolder {
		CircleImageView store_icon;
		TextView store_name;
		TextView distance;
		TextView collection_number;
	}

}
