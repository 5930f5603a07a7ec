/*
 * Shows one Calculate item, chosen by its position in CalculateFragment.list: its text fields, a
 * store icon loaded in the background, and a grid of pictures that open in PreviewActivity.
 * onCreate looks the item up before building the views. initView fills in the text, starts a
 * thread that fetches the icon bitmap and signals the main-thread handler with message 1, and
 * binds the picture grid only when the item has pictures.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdalix.view.CircleImageView;
import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.PicGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.CalculateConnection;
import com.obdalix.xyk.entity.Calculate;
import com.obdalix.xyk.fragment.CalculateFragment;
import com.obdalix.xyk.manager.ExitApplication;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class CalculateDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title;
	private TextView store_name;
	private TextView read_number;
	private TextView update_time;
	private TextView description;
	private MyGridView pics;
	private PicGridViewAdapter adapter;
	private Calculate calculate;
	private ImageLoader imageLoader;
	private CircleImageView store_icon;
	private Thread thread;
	private Bitmap storeIcon=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The caller must pass a position that is valid in CalculateFragment.list at this moment;
		// the -1 default is not a valid index for get.
		int index = getIntent().getIntExtra("index", -1);
		calculate = CalculateFragment.list.get(index);
		setContentView(R.layout.activity_calculate_detail);
		initTitleBar(R.drawable.icon_back, "划算", -1, this);
		initView();
		//添加到activity集合
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		findViewById(R.id.titilebar_left).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(calculate.getTitile());
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(calculate.getStore_name());
		read_number = (TextView) findViewById(R.id.read_number);
		read_number.setText(calculate.getRead_num());
		update_time = (TextView) findViewById(R.id.update_time);
		update_time.setText(calculate.getUpdate_time());
		description = (TextView) findViewById(R.id.description);
		description.setText(calculate.getDetail());
		store_icon = (CircleImageView) findViewById(R.id.store_icon);
		// getStorePhoto runs off the main thread. If it throws IOException, no message is sent and
		// the icon keeps its layout default.
		thread=new Thread() {
			@Override
			public void run() {
				try {
					storeIcon=CalculateConnection.getStorePhoto(calculate.getIcon());
					// The bitmap crosses to the main thread through the storeIcon field; message 1
					// only signals that it is ready.
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		
		
		pics = (MyGridView) findViewById(R.id.pics);
		// When the item has no picture list, the grid gets no adapter and no click listener, so it
		// stays empty.
		if(calculate.getPics()!=null){
			adapter = new PicGridViewAdapter(calculate.getPics(),
					CalculateDetailActivity.this,false);
			pics.setAdapter(adapter);
			pics.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			this.finish();
			break;
		}
	}
	/**
	 * Interrupts the icon thread; any exception is printed so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * Created on the main thread with the activity, so setImageBitmap runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				store_icon.setImageBitmap(storeIcon);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This listener is set only when getPics() is non-null, and position indexes the same list the
	 * adapter was built from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("url", calculate.getPics().get(position).getPhotoPath());
		startActivity(intent);
	}
}
