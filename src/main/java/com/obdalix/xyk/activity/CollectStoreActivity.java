/*
 * Shows the user's collected stores in a list. onCreate sets up the image loader and an adapter
 * over a shared list, then starts a background thread that fetches the stores. The thread hands
 * the stores to the handler, which replaces the list contents and pushes them to the adapter.
 * Tapping a row opens one detail screen by id for industry 1, and another with the whole Store
 * object for any other industry.
 */
package com.obdalix.xyk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdalix.xyk.adapter.CollectStoresAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.CollectionConnection;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏店铺
 */
public class CollectStoreActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same instance the adapter was built with. The handler clears and refills it rather than
	 * replacing it, so positions in the click listener match the rows shown.
	 */
	private List<Store> stores;
	private CollectStoresAdapter adapter;
	private ListView collect_store_list;
	private Thread thread;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stores.clear();
				stores.addAll((List<Store>) msg.obj);
				adapter.setList(stores);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_store);
		// ImageLoader is a shared singleton and is initialised here, before the adapter is
		// created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(CollectStoreActivity.this));//初始化
		initTitleBar(R.drawable.icon_back, "收藏店铺", -1, CollectStoreActivity.this);
		ExitApplication.getInstance().addActivity(this);// activity的销毁
		collect_store_list = (ListView) findViewById(R.id.collect_store_list);
		stores = new ArrayList<Store>();
		adapter=new CollectStoresAdapter(stores, CollectStoreActivity.this);
		collect_store_list.setAdapter(adapter);
		collect_store_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				Store store=stores.get(position);
				Intent intent;
				// Industry 1 passes only the id. Other stores put the whole Store as an extra,
				// which requires Store to be Serializable or Parcelable for putExtra to accept it.
				if (store.getIndustry() == 1) {
					intent = new Intent(CollectStoreActivity.this, StoreDetailActivity.class);
					intent.putExtra("storeId", store.getId());
				} else {
					intent = new Intent(CollectStoreActivity.this, OtherStoreDetailActivity.class);
					intent.putExtra("otherStore", store);
				}
				startActivity(intent);
			}
		});

		// 查询收藏的店铺
		thread = new Thread() {
			public void run() {
				try {
					List<Store> storelist = CollectionConnection.findCollectedStore(CollectStoreActivity.this);
					// Null and empty results get different toasts: an empty list reports a network
					// error, and a null list reports that nothing has been collected yet.
					if (null != storelist) {
						if (storelist.size() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.show(CollectStoreActivity.this,
											"网络异常");
								}
							});
						} else {
							// Only a non-empty list reaches the handler, so the screen keeps its
							// previous rows on both failure paths.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = storelist;
							handler.sendMessage(message);
						}

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(CollectStoreActivity.this,
										"您还没有收藏的店铺哟~");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		};
		thread.start();

	}

	@Override
	public void onClick(View v) {
		// Every click routed to this listener closes the screen.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Any exception here is logged so that super.onDestroy still runs.
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
