/*
 * Shows orders as rows with store icon, store name, appointment time, order number, order time and
 * a coloured status label, and offers a cancel button for waiting orders. The status code picks
 * the label: codes 3, 2 and 0 hide the cancel button, and 4 shows it. Tapping cancel opens a
 * confirmation dialog. Confirming starts a background thread that asks MyOrderConnection to set
 * the order's status to 0 and reports the outcome to the handler: what 1 with the row position on
 * success, what 7 otherwise. The adapter's list is a copy, replaced through setOrderList.
 */
package com.obdalix.xyk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.connection.MyOrderConnection;
import com.obdalix.xyk.entity.Order;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private List<Order> list;
	private Context context;
	private DisplayImageOptions options;
	private Handler handler;

	public OrderAdapter(List<Order> list, Context context,Handler handler) {
		super();
		// Copying into a new ArrayList means later adds or removes on the caller's list leave the
		// rows unchanged until setOrderList is called.
		this.list = new ArrayList<Order>(list);
		this.context = context;
		this.handler=handler;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank)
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

	static class ViewHolder {
		ImageView iconImageView,cancle_order;
		TextView store_name, appointment_time, order_number, order_time,order_statue;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order, null);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.store_icon);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.appointment_time = (TextView) convertView.findViewById(R.id.appointment_time);
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.order_statue = (TextView) convertView.findViewById(R.id.order_statue);
			holder.cancle_order = (ImageView) convertView.findViewById(R.id.cancle_order);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		// A null or empty icon path skips the network load and sets the blank drawable directly,
		// so a reused row does not keep an earlier icon.
		if (order.getOrder_icon()!=null && !"".equals(order.getOrder_icon())) {
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080/album" + order.getOrder_icon(), holder.iconImageView,options);
		}else{
			holder.iconImageView.setImageResource(R.drawable.blank);
		}
		holder.store_name.setText(order.getStore_name());
		holder.appointment_time.setText("预约时间："+order.getAppointment_time());
		holder.order_number.setText(order.getOrder_number());
		holder.order_time.setText(order.getOrder_time());
		// Status codes other than 0, 2, 3 and 4 match no branch, so the label and the button are
		// not updated for them.
		if (order.getOrder_statue()==3) {
			holder.order_statue.setText("正在洗车");
			holder.order_statue.setTextColor(Color.rgb(255, 62, 3));
			holder.cancle_order.setVisibility(View.GONE);
		}else if(order.getOrder_statue()==2){
			holder.order_statue.setText("完成");
			holder.cancle_order.setVisibility(View.GONE);
			holder.order_statue.setTextColor(Color.rgb(0, 180, 13));
		}else if(order.getOrder_statue()==0){
			holder.order_statue.setText("已取消");
			holder.cancle_order.setVisibility(View.GONE);
			holder.order_statue.setTextColor(Color.rgb(255, 62, 3));
		}else if(order.getOrder_statue()==4){
			holder.order_statue.setText("等待中");
			holder.order_statue.setTextColor(Color.rgb(254, 152, 3));
			holder.cancle_order.setVisibility(View.VISIBLE);
			
		}
		// A new listener is attached on each bind so that it captures this row's current position.
		holder.cancle_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					getNoticeDialog(position);
			}
		});
		return convertView;
	}

	/**
	 * A null list is ignored; otherwise the rows are replaced with a shallow clone and redrawn.
	 */
	public void setOrderList(ArrayList<Order> list) {
		if (list != null) {
			this.list = (ArrayList<Order>) list.clone();
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Builds the confirmation dialog from the cancle_order layout; the no button only dismisses
	 * it.
	 */
	public void getNoticeDialog(final int position) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View view2 = LayoutInflater.from(context).inflate(R.layout.cancle_order, null);
		final Button no = (Button) view2.findViewById(R.id.cancle);
		final Button yes = (Button) view2.findViewById(R.id.commit);
		dialog.setView(view2);
		final AlertDialog dialog1 = dialog.create();
		// Setting the view again with zero spacing removes the dialog's default padding around the
		// custom layout.
		dialog1.setView(view2,0,0,0,0);
		dialog1.getWindow().setGravity(Gravity.CENTER);
		dialog1.show();
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status update is a network call, so it runs on a new thread rather than the
				// UI thread, and its results go back through the handler.
				new Thread(){
					public void run() {
						try {
							// position is the one captured when the dialog opened, and the order
							// is read from the list at the moment of confirming. The status 0 sent
							// here is the code that getView shows as cancelled.
							boolean result = MyOrderConnection.updateOrderStatue(list.get(position).getOrder_number(), 0);
							
							// On success the handler gets what 1 with the position in arg1, so its
							// owner can update that row. On failure what 7 is sent and a redraw is
							// posted to the handler's thread.
							if (result==true) {
								Message msg = new Message();
								msg.what=1;
								msg.arg1=position;
								handler.sendMessage(msg);
								dialog1.dismiss();
							}else{
								Message msg = new Message();
								msg.what=7;
								handler.sendMessage(msg);
								handler.post(new Runnable() {
									public void run() {
										notifyDataSetChanged();
									}
								});
								dialog1.dismiss();
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});
	}

}
