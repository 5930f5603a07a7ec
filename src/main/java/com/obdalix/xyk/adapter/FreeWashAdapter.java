/*
 * Lists stores offering free car washes with icon, name, score, address, a contact phone and
 * distance. The constructor and setList copy the caller's list into a new ArrayList, and setList
 * then calls notifyDataSetChanged. getView recycles rows through a ViewHolder in the row tag. It
 * loads icons via the shared ImageLoader with options built once. It formats score and distance
 * per row: score always to two decimals, distance in metres below 1000 and in kilometres rounded
 * half-up above.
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FreeWashAdapter。
 * @Description: 免费洗车店铺列表的适配器，显示图标、店名、评分、地址、电话和距离
 */
public class FreeWashAdapter extends BaseAdapter {
	private List<Store> list;
	private Context context;
	private DisplayImageOptions options;

	public FreeWashAdapter(List<Store> list, Context context) {
		super();
		// The Store objects are shared with the caller; a null list throws NullPointerException.
		this.list = new ArrayList<Store>(list);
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

	/**
	 * 保存列表的副本并刷新
	 */
	public void setList(List<Store> list) {
		this.list = new ArrayList<Store>(list);
		this.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.for_free_item, null);
			holder = new ViewHolder();
			holder.store_icon = (ImageView) convertView
					.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Store store = list.get(position);
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080/album" + store.getIcon(),
				holder.store_icon, options);
		holder.store_name.setText(store.getStoreName());
		// The "0.00" pattern always prints two decimals, so a score of 4.5 shows "4.50分". A new
		// formatter is built for every bound row.
		DecimalFormat df = new DecimalFormat("0.00");
		holder.score.setText(df.format(store.getScore()) + "分");
		holder.address.setText(store.getAddress());
		// 负责人电话为"--"时显示店铺电话
		if ("--".equals(store.getPrincipalPhone())) {
			holder.tel.setText(store.getTel());
		} else {
			holder.tel.setText(store.getPrincipalPhone());
		}
		// 距离单位为米，1000米以上换算成千米，保留两位小数
		double distance = store.getFar();
		// For example, 1234 m gives 1.234, which rounds half-up at scale 2 to 1.23 and shows
		// "距1.23km". Because doubleValue drops trailing zeros, 2000 m shows "距2.0km".
		if (distance >= 1000) {
			double far = new BigDecimal(distance / 1000).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.distance.setText("距" + far + "km");
		} else {
			// The raw double is printed, so 850 m shows "距850.0m".
			holder.distance.setText("距" + distance + "m");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView store_icon;
		TextView store_name;
		TextView score;
		TextView address;
		TextView tel;
		TextView distance;
	}
}
