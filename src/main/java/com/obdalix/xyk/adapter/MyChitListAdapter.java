/*
 * Lists the user's own chits, each row showing the store icon, a title made of the store name and
 * face value, the validity period, the spending threshold and the value. The chit state picks the
 * row style. State 0 gets a grey background and a grey label. State 1 gets a blue background and
 * no label, or, when five or fewer whole days remain before the end date, a red background and a
 * red label. Unlike the cloning adapters, this one keeps the caller's list itself, so changes to
 * that list show once the view is refreshed.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalix.xyk.entity.Chit;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyChitListAdapter extends BaseAdapter {
	private List<Chit> list;
	private Context context;
	/**
	 * Built once in the constructor: cached in memory and on disk, with the blank drawable on
	 * loading, for an empty URI and on failure.
	 */
	DisplayImageOptions options;

	public MyChitListAdapter(List<Chit> list, Context context) {
		super();
		this.list = list;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chit_item_list, null);
			holder = new ViewHolder();
			holder.store_icon = (ImageView) convertView
					.findViewById(R.id.store_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.use_time = (TextView) convertView.findViewById(R.id.use_time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.rule = (TextView) convertView.findViewById(R.id.rule);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			holder.rl=(RelativeLayout) convertView.findViewById(R.id.rl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chit chit = list.get(position);
		// The icon path is appended to a fixed server album prefix and loaded by the shared
		// ImageLoader into the row's image view.
		ImageLoader.getInstance().displayImage("http://203.0.113.1:8080/album" + chit.getIcon(), holder.store_icon,options);
		holder.title.setText(chit.getStore_name()+chit.getFace_value()+"元代金券");
		holder.use_time.setText("使用期限："+chit.getStart_time()+"至"+chit.getEnd_time());
		if (chit.getState()==0) {
			// Each branch sets the background and the label's visibility itself, because the row
			// may be reused from a chit with a different state.
			holder.rl.setBackground(context.getResources().getDrawable(R.drawable.bg_daijinquanhui));
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("已过期");
			holder.state.setTextColor(Color.rgb(136, 136, 136));
		}else if (chit.getState()==1) {
			try {
				Long currentTimeMillis = System.currentTimeMillis();
				// The end time is parsed with the yyyy-MM-dd pattern in the default time zone, so
				// it marks midnight at the start of that day.
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
				Long endTime = sdf.parse(chit.getEnd_time()).getTime();
				// whole days left until the end date
				Long day = (endTime - currentTimeMillis)/(86400000);
				
				if (day>5) {
					holder.state.setVisibility(View.GONE);
					holder.rl.setBackground(context.getResources().getDrawable(R.drawable.bg_daijinquanlan));
				}else{
					holder.rl.setBackground(context.getResources().getDrawable(R.drawable.bg_daijinquanhong));
					holder.state.setVisibility(View.VISIBLE);
					holder.state.setText("将过期");
					holder.state.setTextColor(Color.rgb(255, 0, 0));
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
				
		}
		holder.rule.setText("满"+chit.getLimite()+"元可以使用");
		// The face value is a double (set with 0.0 elsewhere), so 50 shows as 50.0.
		holder.value.setText(chit.getFace_value()+"");
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout rl;
		ImageView store_icon;
		TextView title;
		TextView use_time;
		TextView state;
		TextView rule;
		TextView value;
		
	}
}
