/*
 * Adapter for the list of stores that answered a nearby appointment, showing each store's icon,
 * name and distance. The icon is taken, in order, from decoded byte data, from a server path
 * loaded with Universal Image Loader, or from the blank drawable. Distances under 1000 are shown
 * in metres and larger ones in kilometres with two decimals.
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
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.List;

/**
 * @ClassName: AppointmentAdapter。
 * @Description: 响应附近预约的洗车店列表，显示店铺图标、名称和距离
 */
public class AppointmentAdapter extends BaseAdapter {
	private List<Store> stores;
	private Context context;
	private DisplayImageOptions options;

	public AppointmentAdapter(List<Store> stores, Context context) {
		super();
		this.stores = stores;
		this.context = context;
		// No scaling is applied to loaded icons. The blank drawable stands in while loading, for
		// an empty path and on failure.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.spinner_item, null);
			holder = new ViewHolder();
			holder.store_icon = (ImageView) convertView
					.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Store store = stores.get(position);
		// 后台推送收到的店铺带有图片数据，页面内收到的店铺只有图片路径
		if (store.getStoreIcon() != null) {
			// A reused row may still have a load pending for the store it showed before.
			// Cancelling it keeps that late result from overwriting the bitmap set here.
			ImageLoader.getInstance().cancelDisplayTask(holder.store_icon);
			holder.store_icon.setImageBitmap(ConvertBitmapAndByteArray
					.getBitmap(store.getStoreIcon()));
		} else if (store.getIcon() != null && !"".equals(store.getIcon())) {
			// A non-empty icon path is appended to the album base URL and loaded asynchronously
			// into the row's image view.
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/album" + store.getIcon(),
					holder.store_icon, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.store_icon);
			// Falls back to the blank drawable when neither byte data nor a path is present, after
			// cancelling any pending load.
			holder.store_icon.setImageResource(R.drawable.blank);
		}
		holder.store_name.setText(store.getStoreName());
		// 距离单位为米，1000米以上换算成千米，保留两位小数
		int distance = store.getDistance();
		// Example: 1234 m gives 1.234, rounded half up to 1.23 and shown as "距1.23km". 1500 m
		// gives "距1.5km", because a double prints without a trailing zero. 999 m stays "距999m".
		if (distance >= 1000) {
			double df = new BigDecimal(distance / 1000.0).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.distance.setText("距" + df + "km");
		} else {
			holder.distance.setText("距" + distance + "m");
		}
		return convertView;
	}

	/**
	 * Caches the three row views so findViewById runs once per row view.
	 */
	static class ViewHolder {
		ImageView store_icon;
		TextView store_name;
		TextView distance;
	}
}
