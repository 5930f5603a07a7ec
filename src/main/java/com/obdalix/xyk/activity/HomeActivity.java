/*
 * Runs the home screen: a four-page ad pager that advances on its own, entry tiles that open other
 * screens once a customId is stored, a first-run car-info dialog and an optional update prompt.
 * Worker threads never touch views directly; they post to handler1, where what=1 moves the pager
 * and its dot indicators to position, what=2 loads server ad images into pages, and what=3 shows
 * the update dialog. A location fix starts the ad request, because ads are queried by the resolved
 * province, city and district. position and isTouched are shared between pagerThread, the page
 * listener and the touch listener.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.NavigationView;
import com.obdalix.view.TitleBar;
import com.obdalix.xyk.adapter.ViewPagerAdapter;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.connection.SupriseConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener,View.OnTouchListener {
	private LinearLayout free,prior,ll_calculate, ll_mine, ll_suprise,
			ll_wash;
	private ImageView img1,img2,img3,img4;
	private TitleBar titleBar;//中部的titlebar,显示"菜单,系统名称,扫码图标"
	private List<ImageView> imgList;
	private NavigationView navigationView;// 底部的导航栏
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	/**
	 * Page index that pagerThread keeps incrementing and onPageSelected overwrites; the dots read
	 * it as position % 4.
	 */
	private int position=0;
	private TextView home_notice;
	/**
	 * True while a finger is down or moving on the pager, so pagerThread skips advancing;
	 * ACTION_UP clears it.
	 */
	private boolean isTouched=false;
	private String area;
	private int page;
	private double latitude;
	private double longitude;
	/**
	 * Handed to ViewPagerAdapter in initView with four placeholder entries; handler case 2 later
	 * replaces its contents with the fetched ads.
	 */
	private List<PhotoEntiy> list; 
	private LocationClient locationClient;
	/**
	 * thread1 fetches ads after a location fix and thread3 checks for updates; both are kept in
	 * fields so onDestroy can interrupt them.
	 */
	private Thread thread1;
	private Thread thread2;
	private Thread thread3;
	private  ImageLoader imageLoader= ImageLoader.getInstance();
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, which
	 * is where all view changes from the worker threads end up.
	 */
	private Handler handler1=new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				//每张广告切换时,底部的小图标切换必须与之对应.
				for(int i=0;i<imgList.size();i++){
					// Only the dot at position % 4 turns white; for example position 6 lights
					// imgList index 2. This relies on exactly four dots and four pages.
					if(i==(position)%4){
						imgList.get(i).setImageResource(R.drawable.doc_white);
					}else{
						imgList.get(i).setImageResource(R.drawable.doc_gray);
					}
				}
				//广告切换到这一步
				pager.setCurrentItem(position);
				break;
			case 2:
				//当从后台得到广告url地址后,则迅速将当前显示的图片消失,然后换成读入广告
				list.clear();
				list.addAll((List<PhotoEntiy>) msg.obj);
				for(int i=0;i<list.size();i++){
					PhotoEntiy pe=list.get(i);
					// Server page numbers 1 to 4 map to adapter indexes 0 to 3, so page 3 fills
					// getImageView(2); any other page number is ignored, and a later ad with the
					// same page replaces an earlier one on that view.
					if(pe.getId()>0&&pe.getId()<5){
						ImageView iv=adapter.getImageView(pe.getId()-1);
						if(iv!=null&&!pe.getPhotoPath().isEmpty()){
							// The blank background shows until the image arrives; options also
							// shows blank while loading, for an empty URI and on failure.
							iv.setBackgroundResource(R.drawable.blank);
							//单例模式获取imageloader对象
							ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album"+pe.getPhotoPath(), iv,options);
						}
					}
				}
				break;
			case 3:
				goUpdate();
				break;
			default:
				break;
			}
		}
	};
	//实现广告每隔三秒切换,触摸时暂停切换
	Thread pagerThread=new Thread(){
		public void run() {  
			while(true){
				if(!isTouched){
					position++;
					if(handler1!=null){
						Message message = handler1.obtainMessage();
						message.what =1;
						handler1.sendMessage(message);
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	/**
	 * Sleeps about 100 ms and then finishes this activity; the surprise, calculate and mine tiles
	 * start it just before launching their screens, so the home screen closes behind them.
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
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView and before getLocation creates the location client.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_home);
		// Must run before the first displayImage call in handler case 2.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));  
		// 组合titlebar
		titleBar = (TitleBar) findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(R.drawable.icon_shop, "示例车服",
				R.drawable.icon_code, this);
		// 指定button资源
		initView();  
		ExitApplication.getInstance().addActivity(this);
		
		//初始化ImageLoader,缓存图片操作		
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank)
		.build();
		//得到地址信息
		getLocation();
		//如果是第一次进入app,弹出对话框,编辑车辆信息.
		boolean isFirstCome=getSharedPreferences("firstCome", MODE_PRIVATE).getBoolean("isFirstCome", true);
		// The dialog appears only while a customId is stored, and getNoticeDialog then clears the
		// flag; without a login the flag stays true so the prompt can appear on a later launch.
		if(isFirstCome){
			//这里需要判断是否已经登录,以防走了登出流程,应该重新登录.
			String customId=getSharedPreferences("config", MODE_PRIVATE).getString("customId", "");
			if(!"".equals(customId)){
				getNoticeDialog();
			}
		} 
		//启动一个线程,主要用于检测更新
		thread3=new Thread(){
			@Override
			public void run() {
				try {
					PackageManager pm = getPackageManager();
					PackageInfo info = pm.getPackageInfo(getPackageName(), 0);	
					String appName = info.versionName;
					int versionCode = info.versionCode;
					JSONObject json=MineConnection.isUpdate(appName, versionCode);
					String state=json.getString("state");
					if("1".equals(state)){
						Message message = handler1.obtainMessage();
						message.what =3;
						handler1.sendMessage(message);
					} 
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			} 
		};
		//启动时带有fromFlush标记,则检测更新
		boolean isFromFlush=getIntent().getBooleanExtra("fromFlush", false);
		if(isFromFlush){
			thread3.start();
		}
	}
	/**
	 * Shows the finish_car_info layout as a centred dialog whose commit button opens
	 * EditCarInfoActivity. The first-run flag is cleared as soon as the dialog is shown, whichever
	 * button is pressed or if none is.
	 */
	private void getNoticeDialog(){
		AlertDialog.Builder builder;
		AlertDialog dialog;
		View alterDialogViewNotice = null;
		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater
				.from(this);
		alterDialogViewNotice = inflater.inflate(R.layout.finish_car_info,
				null);
		Button commit = (Button) alterDialogViewNotice
				.findViewById(R.id.commit);
		Button cancle = (Button) alterDialogViewNotice
				.findViewById(R.id.cancle);

		builder.setView(alterDialogViewNotice);
		dialog = builder.create();
		// Setting the view again on the created dialog with zero spacing makes the custom layout
		// fill the dialog without the default padding.
		dialog.setView(alterDialogViewNotice, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						EditCarInfoActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		
		SharedPreferences sp=getSharedPreferences("firstCome", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("isFirstCome", false);
		editor.commit();
	}
	//显示"发现新版本"
	private void goUpdate(){
		AlertDialog.Builder builder;
		AlertDialog dialog;
		View alterDialogViewNotice = null;
		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater
				.from(this);
		alterDialogViewNotice = inflater.inflate(R.layout.finish_car_info,
				null);
		
		//将这几个属性临时使用,以达到升级更新的目的
		TextView tv=(TextView) alterDialogViewNotice.findViewById(R.id.notice);
		tv.setText("发现新版本");
		Button commit = (Button) alterDialogViewNotice.findViewById(R.id.commit);
		commit.setText("立即更新");
		Button cancle = (Button) alterDialogViewNotice.findViewById(R.id.cancle);

		builder.setView(alterDialogViewNotice);
		dialog = builder.create();
		dialog.setView(alterDialogViewNotice, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						SettingActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
	}
	//得到经度,纬度以及地址信息
	private void getLocation() {
		// 定位
		locationClient = new LocationClient(this);
		// An address is requested because area is built from province, city and district; network
		// positioning is tried before GPS.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		// 注册位置监听器
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				// area joins province, city and district with no separator, and it is the only
				// value sent to getAdv.
				area=location.getProvince()+location.getCity()+location.getDistrict();
				// A new fetch thread starts on every location callback; thread1 keeps a reference
				// only to the latest one.
				thread1=new Thread(){
					@Override
					public void run() {
						try {
							JSONObject json=SupriseConnection.getAdv(area);
							if(json!=null){
								String temp=json.getString("rows");
								// rows arrives encrypted, and decrypt yields the JSON array text.
								// Each element becomes a PhotoEntiy with path
								// /bidAd/<storeId>/<photo> and an id parsed from page; a
								// non-numeric page throws, and the catch then drops the whole
								// batch.
								JSONArray array=new JSONArray(DesAndBase64.decrypt(temp));
								List<PhotoEntiy> ads=new ArrayList<PhotoEntiy>();
								for(int i=0;i<array.length();i++){
									JSONObject jsonObject=(JSONObject) array.get(i);
									PhotoEntiy pe=new PhotoEntiy();
									pe.setPhotoPath("/bidAd/"+jsonObject.getString("storeId")+"/"+jsonObject.getString("photo"));
									page=Integer.parseInt(jsonObject.getString("page"));
									pe.setId(page);
									ads.add(pe);
								}
								// Posts the full list as what=2 so the image views are updated on
								// the UI thread.
								if(handler1!=null){
									Message message = handler1.obtainMessage();
									message.what =2;
									message.obj =ads;
									handler1.sendMessage(message);
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					} 
				};
				thread1.start();
			}
		});
		locationClient.start();
	}
	private DisplayImageOptions options;
	private void initView() {
		home_notice=(TextView) findViewById(R.id.home_notice);
		free=(LinearLayout) findViewById(R.id.free);
		prior=(LinearLayout) findViewById(R.id.prior);
		// The same PhotoEntiy, holding the bytes of the adv drawable, is added four times so the
		// pager has four pages before any ads arrive; the % 4 in handler case 1 depends on this
		// count.
		list=new ArrayList<PhotoEntiy>();
		pager=(ViewPager) findViewById(R.id.pager);
		PhotoEntiy pe=new PhotoEntiy();
		//先给pager加载默认背景图片
		Resources res=getResources();
		Drawable dr = res.getDrawable(R.drawable.adv);
		BitmapDrawable bd = (BitmapDrawable) dr;  
		Bitmap bm = bd.getBitmap();
		pe.setBuff(ConvertBitmapAndByteArray.getBytes(bm));
		list.add(pe);
		list.add(pe);
		list.add(pe);
		list.add(pe);
		adapter=new ViewPagerAdapter(list, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(this);
		pager.setOnTouchListener(this);
		// Started once here; from now on it advances position every 3 s.
		pagerThread.start();
		navigationView = (NavigationView) findViewById(R.id.navigation_bar);
		navigationView.initNavigationView(R.drawable.icon_clean_act,
				R.drawable.icon_surprise, R.drawable.icon_huasuan,
				R.drawable.icon_mine, Color.rgb(255, 153, 0),
				Color.rgb(102, 102, 102), Color.rgb(102, 102, 102),
				Color.rgb(102, 102, 102));
		
		free.setOnClickListener(this);
		prior.setOnClickListener(this);
		  
		ll_calculate = (LinearLayout) findViewById(R.id.calculate);
		ll_mine = (LinearLayout) findViewById(R.id.mine);
		ll_suprise = (LinearLayout) findViewById(R.id.suprise);
		ll_wash = (LinearLayout) findViewById(R.id.wash);

		ll_calculate.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
		ll_suprise.setOnClickListener(this);
		ll_wash.setOnClickListener(this);

		findViewById(R.id.titilebar_left).setOnClickListener(this);
		
		img1=(ImageView) findViewById(R.id.img1);
		img2=(ImageView) findViewById(R.id.img2);
		img3=(ImageView) findViewById(R.id.img3);
		img4=(ImageView) findViewById(R.id.img4);
		// The order img1 to img4 matches page indexes 0 to 3 for the dot indicator.
		imgList=new ArrayList<ImageView>();
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
	}
	/**
	 * Stops location updates and interrupts the worker threads; pagerThread returns when it is
	 * interrupted during its sleep.
	 */
	protected void onDestroy() {
		if (locationClient.isStarted() || locationClient != null) {
			locationClient.stop();
		}
		try {
			thread.interrupt();
			if(thread1!=null){
				thread1.interrupt();
			}
			pagerThread.interrupt();
			thread = null;
			thread1=null;
			pagerThread=null;
			thread3.interrupt();
			thread3=null;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Every click first checks for a stored customId; without one, any tile opens LoginActivity
	 * instead of its own screen.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// 判断是否登录
		String customId = getSharedPreferences("config",
				MODE_PRIVATE).getString("customId", "");
		
		if ("".equals(customId)) {
			Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent;
			switch (v.getId()) {
			case R.id.free:
				intent = new Intent(HomeActivity.this,
						FreeActivity.class);
				startActivity(intent);
				break;
			case R.id.prior:
				intent = new Intent(HomeActivity.this,
						PriorActivity.class);
				startActivity(intent);
				break;
			case R.id.suprise:
				try {
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent = new Intent(HomeActivity.this, SupriseActivity.class);
				startActivity(intent);
				break;
			case R.id.calculate:
				try {
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				intent = new Intent(HomeActivity.this, CalculateActivity.class);
				startActivity(intent);
				break;
			case R.id.mine:
				try {
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				intent = new Intent(HomeActivity.this, MineActivity.class);
				startActivity(intent);
				break;
			case R.id.titilebar_left:
				intent = new Intent(HomeActivity.this,OtherStoreActivity.class); 
				startActivity(intent);
				break;
			case R.id.titlebar_image_right:// 扫描二维码
				intent = new Intent(HomeActivity.this, MipcaActivityCapture.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Both swipes and setCurrentItem calls arrive here; overwriting position lets auto-advance
	 * continue from the page the user chose, and posting what=1 updates the dots.
	 */
	@Override
	public void onPageSelected(int index) {
		position=index;
		if(handler1!=null){
			Message message = handler1.obtainMessage();
			message.what =1;
			handler1.sendMessage(message);
		}
	}
	/**
	 * Returning false leaves the swipe to the ViewPager; the flag only pauses pagerThread.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouched=true;
			break;
		case MotionEvent.ACTION_UP:
			isTouched=false;
			break;
		default:
			break;
		}
		return false;
	}

}
