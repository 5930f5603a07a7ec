/*
 * Shows the surprise screen: a four-slide banner with dot indicators, entries to the red-envelope,
 * quiz and wheel screens, and the bottom navigation bar. initView fills the banner with four
 * copies of a local image and starts a loop thread that moves to the next slide every three
 * seconds unless the pager is being touched. getLocation starts location lookup, and each fix
 * starts a worker that fetches and decrypts the ad list for the city, then posts message 2 so the
 * handler loads remote images into the banner. Every UI change goes through the handler on the
 * main thread, and onDestroy stops location and interrupts the threads.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdalix.xyk.adapter.ViewPagerAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.SupriseConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 惊喜活动
 */
public class SupriseActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener{
	private LinearLayout redPacket, answer, lucky,ll_calculate,
			ll_mine, ll_suprise, ll_wash;
	private double latitude, longitude;// 经纬度
	private ViewPager pager;
	private List<PhotoEntiy> advs;
	/**
	 * Only ever grows, since the loop thread keeps incrementing it; the handler maps it to a dot
	 * with position % 4 but passes the raw value to setCurrentItem.
	 */
	private int position = 0;// 当前幻灯片的位置
	private LocationClient locationClient;
	private ImageView img1, img2, img3, img4;
	private List<ImageView> imgList;
	private String area;
	private int page;
	/**
	 * Written by onTouch and read by pagerThread; while true the loop skips advancing but still
	 * sleeps its three seconds.
	 */
	private boolean isTouched = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suprise);
		// The loader must be initialised before the handler calls displayImage for message 2.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initTitleBar(-1, "惊喜", -1, SupriseActivity.this);
		initNavigationView(R.drawable.icon_clean, R.drawable.icon_surprise_act,R.drawable.icon_huasuan,
				R.drawable.icon_mine, Color.rgb(102, 102, 102),
				Color.rgb(255, 153, 0), Color.rgb(102, 102, 102),
				Color.rgb(102, 102, 102));
		initView();
		// Used only by message 2: the blank drawable shows while loading, for an empty URI and on
		// failure, and RGB_565 stores two bytes per pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank).build();
		// 将该活动添加到exitApplication类中管理
		ExitApplication.getInstance().addActivity(SupriseActivity.this);
		// Called after initView because the location worker refills advs and the handler then
		// needs the pager adapter and imgList already set.
		getLocation();
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		ll_calculate= (LinearLayout) findViewById(R.id.calculate);
		ll_mine = (LinearLayout) findViewById(R.id.mine);
		ll_suprise = (LinearLayout) findViewById(R.id.suprise);
		ll_wash = (LinearLayout) findViewById(R.id.wash);
		ll_calculate.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
		ll_suprise.setOnClickListener(this);
		ll_wash.setOnClickListener(this);
		redPacket = (LinearLayout) findViewById(R.id.redPacket);
		answer = (LinearLayout) findViewById(R.id.answer);
		lucky = (LinearLayout) findViewById(R.id.lucky);
		redPacket.setOnClickListener(SupriseActivity.this);
		answer.setOnClickListener(SupriseActivity.this);
		lucky.setOnClickListener(SupriseActivity.this);
		pager = (ViewPager) findViewById(R.id.pager);
		advs = new ArrayList<PhotoEntiy>();// 初始化
		// One entry holding the local image bytes is added four times, so the pager has four
		// slides before any ad arrives.
		PhotoEntiy entiy = new PhotoEntiy();
		// 初始化无广告时的图片
		Drawable drawable = this.getResources()
				.getDrawable(R.drawable.adv);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		entiy.setBuff(ConvertBitmapAndByteArray.getBytes(bd.getBitmap()));
		advs.add(entiy);
		advs.add(entiy);
		advs.add(entiy);
		advs.add(entiy);
		// The adapter is given the advs list itself; the handler later casts pager.getAdapter()
		// back to ViewPagerAdapter to reach its image views.
		ViewPagerAdapter adapter = new ViewPagerAdapter(advs, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(SupriseActivity.this);
		pager.setOnTouchListener(SupriseActivity.this);
		// Messages from this thread are handled on the main thread, so the first one is processed
		// only after onCreate returns and imgList is filled.
		pagerThread.start();
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		imgList = new ArrayList<ImageView>();
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
	}

	/**
	 * 定位获取经纬度信息
	 */
	private void getLocation() {
		locationClient = new LocationClient(this);// 定义LocationClient
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);// 返回地址数据
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					area = location.getCity();
					// A new worker starts on every fix and replaces the field, so onDestroy can
					// interrupt only the latest one.
					thread2 = new Thread() {
						public void run() {
							try {
								// The "rows" string is encrypted; decrypting it gives the JSON
								// array of ads.
								String rows = SupriseConnection.getAdv(area)
										.getString("rows");
								JSONArray array = new JSONArray(DesAndBase64.decrypt(rows));
								// Drops the placeholders from the same list the adapter holds; the
								// new entries carry a path and a page number instead of image
								// bytes.
								advs.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = (JSONObject) array
											.get(i);
									PhotoEntiy entiy = new PhotoEntiy();
									// Builds a relative path of the form /bidAd/storeId/photo; the
									// handler puts the server base in front of it.
									entiy.setPhotoPath("/bidAd/"+ object.getString("storeId") + "/"
											+ object.getString("photo"));
									// A non-numeric page throws, jumping to the catch, so message
									// 2 is not sent for that fetch.
									page = Integer.parseInt(object
											.getString("page"));
									entiy.setId(page);
									advs.add(entiy);
								}
								// 通知主线程process更新界面
								if (handler != null) {
									Message message = handler
											.obtainMessage();
									message.what = 2;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					thread2.start();
				}
			}
		});
		locationClient.start();
	}
	//相应控件的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redPacket: // 拆红包
			startTo(ShakeRedEnvelopActivity.class);
			break;
		case R.id.answer: // 答题
			startTo(QuestionsActivity.class);
			break;
		case R.id.lucky: // 幸运大转盘
			startTo(LuckyActivity.class);
			break;
		case R.id.wash://一键洗车
			try {
				// Finishes this screen after 100 ms; a Thread starts only once, so a second tap
				// throws IllegalThreadStateException, which is logged while the navigation below
				// still runs.
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(HomeActivity.class);
			break;
		case R.id.calculate:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(CalculateActivity.class);
			break;
		case R.id.mine://个人中心
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(MineActivity.class);
			break;
		}
	} 

	/**
	 * 幻灯片线程
	 */
	Thread pagerThread = new Thread() {
		public void run() {
			while (true) {
				if (isTouched != true) {
					// Only bumps the counter; the slide itself moves when the handler receives
					// message 1.
					position++;
					if (handler != null) {
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					}
				}

				// 休息三秒
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps position in step with user swipes; message 1 then lights the matching dot and sets
		// the already selected page again.
		position = arg0;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				for (int i = 0; i < imgList.size(); i++) {
					// Example: position 5 gives 5 % 4 = 1, so the second dot is white and the
					// other three gray.
					if (i == position % 4) {
						imgList.get(i)
								.setImageResource(R.drawable.doc_white);
					} else {
						imgList.get(i)
								.setImageResource(R.drawable.doc_gray);
					}
				}
				pager.setCurrentItem(position);
				break;
			case 2:
				for(int i=0;i<advs.size();i++){
					PhotoEntiy photoEntiy=advs.get(i);
					// Only pages 5 through 8 are shown, mapped to banner slots 0 to 3; for example
					// page 7 goes to getImageView(2), and other pages are skipped.
					if(photoEntiy.getId()>4&&photoEntiy.getId()<9){
						ImageView iv=((ViewPagerAdapter) pager.getAdapter()).getImageView(photoEntiy.getId()-5);
						// Slots the adapter returns no view for are skipped.
						if(iv!=null){
							iv.setBackgroundResource(R.drawable.blank);
							ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album"+photoEntiy.getPhotoPath(),iv,options);
						}
					}
				}
				break;
			}
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move pause the slideshow, and up lets it advance again.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouched = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isTouched = true;
			break;
		case MotionEvent.ACTION_UP:
			isTouched = false;
			break;
		}
		// Returning false leaves the gesture for the pager, so swiping still works.
		return false;
	}

	/**
	 * 地址和请求广告的线程
	 */
	private Thread thread2;
	/**
	 * Used by the navigation tabs to finish this activity shortly after the next one is started.
	 */
	Thread thread = new Thread() {
		public void run() {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		if (locationClient.isStarted()
				|| locationClient != null) {
			locationClient.stop();
		}
		// Interrupting pagerThread ends its loop through the catch; the fields are then cleared.
		try {
			thread.interrupt();
			if (thread2 != null) {
				thread2.interrupt();
			}
			pagerThread.interrupt();
			thread = null;
			thread2 = null;
			pagerThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
