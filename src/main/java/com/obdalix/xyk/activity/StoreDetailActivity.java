/*
 * Shows one store's details from an id passed in the launching intent, lets the user add or remove
 * it from favourites, and books an appointment with it. onCreate starts two worker threads: one
 * loads the Store object and one loads and decrypts the service list. Each posts a message to the
 * shared Handler, which fills the views on the UI thread. A third, endless thread advances the
 * three-page image ViewPager every three seconds through the same Handler, paused while the pager
 * is being touched. The collect and booking actions also run network calls on new threads and
 * report back with toasts or Handler messages.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdalix.xyk.adapter.ServiceAdapter;
import com.obdalix.xyk.adapter.StoreDetailViewPagerAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.connection.FreeConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.ServiceItem;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情页
 *
 */
public class StoreDetailActivity extends BaseActivity implements OnClickListener,OnPageChangeListener,OnTouchListener{
	/**ViewPager*/
	private ViewPager store_pager;
	/**评论数*/
	private TextView comment_num,score;
	/**商家名称*/
	private TextView tv_name1;
	/**商家简介标题*/
	private TextView tv_name2;
	/**商家电话*/
	private TextView store_phone;
	/**商家地址*/
	private TextView store_address;
	/**商家简介*/
	private TextView store_description;
	/**排队人数*/
	private TextView line_up;
	/**图片圆点1*/
	private ImageView img1;
	/**图片圆点2*/
	private ImageView img2;
	/**图片圆点3*/
	private ImageView img3;
	/**评分星星*/
	private ImageView star1,star2,star3,star4,star5;
	/**评论*/
	private LinearLayout goToAssess;
	/**提供服务*/
	public static List<ServiceItem>  serviceList;
	/**服务适配器*/
	private ServiceAdapter serviceAdapter;
	/**服务列表*/
	private ListView service_item;
	/**商家图标*/
	private  ImageView store_face;
	/**是否收藏*/
	private ImageView isCollect;
	/**预约提交*/
	private Button btn_appointment;
	/**
	 * Decrypter for the "rows" string of the services response, fetched from DesAndBase64 inside
	 * thread5 before use.
	 */
	private DESUtil des;
	/**商家*/
	private Store store;
	/**预约日期*/
	private String orderTime;
	/**
	 * Store id from the "storeId" intent extra, -1 when absent; both loading threads query with
	 * it.
	 */
	private int id;
	/**适配器*/
	private StoreDetailViewPagerAdapter adapter;
	/**图片加载配置*/
	DisplayImageOptions options;
	/**页面位置与消息类型*/
	private final int FIRST=0,SECOND=1,THIRD=2,PAGER_CHANGE=3;
	/**位置*/
	private int position=0;
	/**后台网络线程*/
	private Thread thread,thread2,thread3,thread4,thread5;
	/**是否手指在屏幕滑动*/
	private boolean isTouch = false;
	/**是否已收藏*/
	private boolean isCollection =false;
	/**
	 * Handler message types: FRESH (6) means the Store has been loaded, HAS_COLLECT (4) and
	 * NOT_COOLECT (5) switch the favourite icon. They must not clash with FIRST to PAGER_CHANGE (0
	 * to 3) or with 77, the services message.
	 */
	protected static final int FRESH = 6;
	protected final int HAS_COLLECT = 4,NOT_COOLECT = 5;

	//是否可预约
	private boolean appoint = false;
	/**
	 * Shared singleton loader, initialised in onCreate with the default configuration before the
	 * store icon is shown.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**5个星星*/
	private List<ImageView> starList;
	/**是否是预约详情*/
	private boolean fromAppoint = false;
	/**
	 * Reads the intent extras, builds the views with placeholder text, then starts the store and
	 * services threads. initView must run first, because it creates serviceList, which thread5
	 * fills, and the views that the Handler writes to. The two threads run at the same time, so
	 * FRESH and 77 may arrive in either order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		ExitApplication.getInstance().addActivity(this);
		// Image options: cache in memory and on disc, no scaling, RGB_565 to save memory, and the
		// blank drawable while loading, for an empty URI and on failure.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank).build();
		
		id = getIntent().getIntExtra("storeId", -1);
		appoint = getIntent().getBooleanExtra("appoint", false);
		fromAppoint = getIntent().getBooleanExtra("fromAppoint", false);
		if(fromAppoint){
			// orderTime is kept only for a repeat booking; the button handler sends it unchanged.
			orderTime = getIntent().getStringExtra("orderTime");
		}
		initTitleBar(R.drawable.icon_back, "", -1, this);
		initView();
		thread = new Thread(){
			public void run() {
				try {
					// Network call on the worker thread; store stays null until it returns, and
					// every click handler checks for null so nothing runs before the load
					// finishes.
					store= AppointmentConnection.findStore(id,StoreDetailActivity.this);
					
					Message message = handler.obtainMessage();
					message.what=FRESH;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		
		thread5 = new Thread(){
			public void run() {
				try {
					String jsonServices=FreeConnection.findServices(id);

					// Expects a JSON object with a "state" field. Only "1" goes on to read "rows",
					// an encrypted string that decrypts to a JSON array of objects with id,
					// integral and name.
					JSONObject json = new JSONObject(jsonServices);
					json.getString("favora");
					String state=json.getString("state");
					if("1".equals(state)){
						String rows = json.getString("rows");
					
						des = DesAndBase64.getDes();
						rows=des.decrypt(rows);
						
						JSONArray array = new JSONArray(rows);
			
						for(int m=0;m<array.length();m++){
							JSONObject jo = (JSONObject) array.get(m);
							ServiceItem service = new ServiceItem();
							service.setId(jo.getInt("id"));
							service.setIntegral(jo.getInt("integral"));
							service.setName(jo.getString("name"));
						
							// Adds to the static list off the UI thread. The adapter is built from
							// it only when message 77 arrives, after the loop ends.
							serviceList.add(service);
						}
						
						Message message = handler.obtainMessage();
						message.what=77;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// Any parse, decrypt or network error ends the thread here, so no 77 message
					// is sent and the services list stays empty.
					e.printStackTrace();
				}
			
				super.run();
			} 
		};
			
		thread5.start();
	}
	/**
	 * Binds the views and sets placeholders: empty name, phone and address, "0人已评论", "0分" and all
	 * stars empty. The pager starts with an adapter that has a null store. pagerThread is started
	 * here, so this method must run only once: a second start of the same Thread would throw.
	 */
	private void initView() {
		store_face = (ImageView) findViewById(R.id.store_face);
		ImageView back = (ImageView) findViewById(R.id.titilebar_left);
		back.setOnClickListener(this);
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
			tv_name1.setText("");
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
			tv_name2.setText("简介");
		store_phone = (TextView) findViewById(R.id.store_phone);
			store_phone.setText("");
		store_address = (TextView) findViewById(R.id.store_address);
			store_address.setText("");
		comment_num = (TextView) findViewById(R.id.comment_num);
			comment_num.setText("0人已评论");
		score = (TextView) findViewById(R.id.score);
			score.setText("0分");
		serviceList = new ArrayList<ServiceItem>();
		service_item = (ListView) findViewById(R.id.service_item);
		line_up = (TextView) findViewById(R.id.line_up);
		img1 = (ImageView) findViewById(R.id.img1);
 		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		starList = new ArrayList<ImageView>();
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		starList.add(star1);
		starList.add(star2);
		starList.add(star3);
		starList.add(star4);
		starList.add(star5);
		setStarColor(0);
		store_description = (TextView) findViewById(R.id.store_description);
		store_description.setText("　　");
		store_pager = (ViewPager) findViewById(R.id.store_pager);
		adapter=new StoreDetailViewPagerAdapter(null, this, null);
		store_pager.setAdapter(adapter);
		store_pager.setOnPageChangeListener(this);
		store_pager.setOnTouchListener(this);
		store_pager.setCurrentItem(position);
		pagerThread.start();
		goToAssess = (LinearLayout) findViewById(R.id.goToAssess);
		goToAssess.setOnClickListener(this);
		isCollect = (ImageView)findViewById(R.id.isCollect);
		// isCollection is never set to true in this class, so the empty favourite icon is shown
		// until FRESH sets it from the store.
		if(isCollection){
			isCollect.setImageResource(R.drawable.icon_shoucang);
		}else{
			isCollect.setImageResource(R.drawable.icon_shoucang1);
		}
		isCollect.setOnClickListener(this);
		btn_appointment = (Button) findViewById(R.id.btn_appointment);
		btn_appointment.setOnClickListener(this);
	}
	/**设置评论星星*/
	private void setStarColor(double grade) {
			if(grade == 5){
				for(int i=0;i<5;i++){
					starList.get(i).setImageResource(R.drawable.icon_pingfen1);
				}
			}else{
				if(grade>=4.5){
					for(int i=0;i<4;i++){
						starList.get(i).setImageResource(R.drawable.icon_pingfen1);
					}
					starList.get(4).setImageResource(R.drawable.icon_p3);
				}else{
					if(grade>=4.0){
						for(int i=0;i<4;i++){
							starList.get(i).setImageResource(R.drawable.icon_pingfen1);
						}
						starList.get(4).setImageResource(R.drawable.icon_p2);
					}
					
					else{
					
						if(grade>=3.5){
							for(int i=0;i<3;i++){
								starList.get(i).setImageResource(R.drawable.icon_pingfen1);
							}
							starList.get(3).setImageResource(R.drawable.icon_p3);
							starList.get(4).setImageResource(R.drawable.icon_p2);
						}else{
							
							if(grade>=3.0){
								for(int i=0;i<3;i++){
									starList.get(i).setImageResource(R.drawable.icon_pingfen1);
								}
								for(int i=3;i<5;i++){
									starList.get(i).setImageResource(R.drawable.icon_p2);
								}
							}else{
								if(grade>=2.5){
								
									for(int i=0;i<2;i++){
										starList.get(i).setImageResource(R.drawable.icon_pingfen1);
									}
									starList.get(2).setImageResource(R.drawable.icon_p3);
									for(int i=3;i<5;i++){
										starList.get(i).setImageResource(R.drawable.icon_p2);
									}
								}else{
									if(grade>=2.0){
										for(int i=0;i<2;i++){
											starList.get(i).setImageResource(R.drawable.icon_pingfen1);
										}
										for(int i=2;i<5;i++){
											starList.get(i).setImageResource(R.drawable.icon_p2);
										}
									}else{
										
										if(grade>=1.5){
											
											starList.get(0).setImageResource(R.drawable.icon_pingfen1);
											starList.get(1).setImageResource(R.drawable.icon_p3);
											for(int i=2;i<5;i++){
												starList.get(i).setImageResource(R.drawable.icon_p2);
											}
										}else{
											if(grade>=1.0){
												starList.get(0).setImageResource(R.drawable.icon_pingfen1);
												for(int i=1;i<5;i++){
													starList.get(i).setImageResource(R.drawable.icon_p2);
												}
											}else{
												if(grade>=0.5){
													starList.get(0).setImageResource(R.drawable.icon_p3);
													for(int i=1;i<5;i++){
														starList.get(i).setImageResource(R.drawable.icon_p2);
													}
												}else{
													for(int i=0;i<5;i++){
														starList.get(i).setImageResource(R.drawable.icon_p2);
													}
												}
											}
										}
									}
								
								}
								
							}
						}
						
					}
				}
			}
	}
	@Override
	protected void onDestroy() {
		// Interrupting pagerThread ends its loop, whether it is sleeping or not, so it stops
		// posting PAGER_CHANGE to a destroyed activity.
		pagerThread.interrupt();
		// Kept in a try so that any exception while stopping the worker threads still lets
		// super.onDestroy run.
		try {
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread4.interrupt();
			thread5.interrupt();
			thread=null;
			thread2=null;
			thread3=null;
			thread4=null;
			thread5=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				case R.id.isCollect:
					if(store!=null){
							// The store's own collect flag picks the action: cancel if already
							// collected, collect otherwise. The flag changes only after the server
							// reports success, so a failed call leaves both the flag and the icon
							// as they were.
							if(store.isCollectByUser()){
										thread2 = new Thread(){
										public void run() {
											try {
											 		
													boolean cancleCollect = AppointmentConnection.cancleCollect(StoreDetailActivity.this,store.getId());
													if(cancleCollect){
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																store.setCollectByUser(false);
																ToastUtil.show(StoreDetailActivity.this, "取消收藏");
																Message msgMessage = new Message();
																msgMessage.what=NOT_COOLECT;
																// handleMessage is called directly on the UI thread
																// instead of being queued, so the icon changes at
																// once.
																handler.handleMessage(msgMessage);
															}
														});
													}
											} catch (Exception e) {
												try {
													e.printStackTrace();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										};
									};
									thread2.start();
									
							}else{
										thread3 = new Thread(){
										public void run() {
											try {
												
													boolean collectStore = AppointmentConnection.collectStore(StoreDetailActivity.this,store.getId());
													if(collectStore){
														// Unlike the cancel path, the flag is set here on
														// the worker thread, before the UI update is posted.
														store.setCollectByUser(true);
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ToastUtil.show(StoreDetailActivity.this, "已收藏");
																Message msgMessage = new Message();
																msgMessage.what=HAS_COLLECT;
																handler.handleMessage(msgMessage);
															}
														});
													}
											} catch (Exception e) {
												try {
													e.printStackTrace();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										};
									};
									thread3.start();
							}
					}
					break;
				case R.id.goToAssess:
							if(store!=null){
									Intent intent=new Intent(this,AssessForStoreActivity.class);
									intent.putExtra("storeId", store.getId());
									intent.putExtra("sum", store.getScore());
									startActivity(intent);
							}
					break;
				case R.id.btn_appointment:
						// In appointment-detail mode the button books again at once with the
						// earlier orderTime and credit "2", with no dialog. Otherwise a
						// time-picking dialog opens, but only after the store has loaded.
						if(fromAppoint){
							if(store!=null){
							//预约详情页面标记为再次预约
							thread4 = new Thread(){
								public void run() {
									try {
										String credit="2";
										
											boolean flag = AppointmentConnection.order(orderTime, store.getId(),StoreDetailActivity.this,credit);
											if(flag){
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														
														ToastUtil.show(StoreDetailActivity.this, "预约成功,如果你有足够的积分可以选择到点扫码支付积分",3000);
													}
												});
											}else{
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														
														ToastUtil.show(StoreDetailActivity.this, "预约失败");
													}
												});
											}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Runs after both catch blocks, so the shared store cache is
									// cleared and "isAddData" is reset to false whether the
									// booking worked or failed. This marks the appointment data as
									// stale for the next time it is read.
									AppointmentConnection.stores.clear();//清楚以添加的数据
									SharedPreferences sPreferences = StoreDetailActivity.this.getSharedPreferences("appointment_state", Context.MODE_PRIVATE);
									Editor editor = sPreferences.edit();
									editor.putBoolean("isAddData", false);
									editor.commit();
									super.run();
								}
							};
							thread4.start();
							}
						}else{
							if(store!=null){
								getNoticeDialog();
							}
						}
					
					break;
				case R.id.titilebar_left:
					finish();
					break;
		}
	}
	/**预约dialog*/
	public void getNoticeDialog(){
		Builder builder = new Builder(this);
		final View view = LayoutInflater.from(this).inflate(R.layout.appointment_time, null);
		TextView cancle=(TextView) view.findViewById(R.id.cancle);
		final DatePicker datePicker=(DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker=(TimePicker) view.findViewById(R.id.timePicker);
		final Button appointment=(Button) view.findViewById(R.id.appointment);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		appointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int year=datePicker.getYear();
				int month=datePicker.getMonth();
				int day=datePicker.getDayOfMonth();
				Integer hour=timePicker.getCurrentHour();
				Integer minute=timePicker.getCurrentMinute();
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, hour, minute);
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				final String dateTime=sdf.format(calendar.getTime());
				thread4 = new Thread(){
					public void run() {
						try {
							boolean flag=false;
							// appoint selects the mode. True books directly with credit "2" and
							// resets the cached appointment data. False sends credit "1" and only
							// tells the user the request waits for the store's confirmation, with
							// no cache reset.
							if(appoint){
								flag	=  AppointmentConnection.order(dateTime, store.getId(), StoreDetailActivity.this,"2");
								AppointmentConnection.stores.clear();//清楚以添加的数据
								SharedPreferences sPreferences = StoreDetailActivity.this.getSharedPreferences("appointment_state", Context.MODE_PRIVATE);
								Editor editor = sPreferences.edit();
								editor.putBoolean("isAddData", false);
								editor.commit();
								if(flag){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											ToastUtil.show(StoreDetailActivity.this, "预约成功,如果你有足够的积分可以选择到点扫码支付积分",3000);
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											ToastUtil.show(StoreDetailActivity.this, "预约失败,请检查您的预约时间");
										}
									});
								}
							}else{
								
									flag=	AppointmentConnection.order(dateTime, store.getId(), StoreDetailActivity.this,"1");
									if(flag){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												
												ToastUtil.show(StoreDetailActivity.this, "消息已发送，等待店家确认",6000);
											}
										});
									}else{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												
												ToastUtil.show(StoreDetailActivity.this, "预约失败");
											}
										});
									}
							}
							// Reached only when order returns without throwing, so after an
							// exception the dialog stays open for another try.
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				};
				thread4.start();
			}
		});
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {	}
	/**
	 * Called both for user swipes and for pagerThread's setCurrentItem. Storing the page in
	 * position makes auto-advance continue from the page the user left. Page index and message
	 * type are the same numbers (0 to 2), so the Handler can light the matching dot.
	 */
	@Override
	public void onPageSelected(int position) {
		this.position = position;
		switch (position) {
			case FIRST:
				//当页面翻到第一页时  
				Message msg = new Message();
				msg.what=FIRST;
				handler.sendMessage(msg);
				break;  
			case SECOND:
				//当页面翻到第二页时  
				Message msg1 = new Message();
				msg1.what=SECOND;
				handler.sendMessage(msg1);
				break;  
			case THIRD: 
				//当页面翻到第三页时  
				Message msg2 = new Message();
				msg2.what=THIRD;
				handler.sendMessage(msg2);
				break;  
		
			default:  
				break; 
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case PAGER_CHANGE:
						// Moving the pager triggers onPageSelected, which posts the dot update, so
						// one PAGER_CHANGE leads to two Handler messages.
						store_pager.setCurrentItem(position);
						break;
					case FIRST:
						img1.setImageResource(R.drawable.icon_change4);
						img2.setImageResource(R.drawable.icon_change3);
						img3.setImageResource(R.drawable.icon_change3);
						break;
					case SECOND:
						img1.setImageResource(R.drawable.icon_change3);
						img2.setImageResource(R.drawable.icon_change4);
						img3.setImageResource(R.drawable.icon_change3);
						break;
					case THIRD:
						img1.setImageResource(R.drawable.icon_change3);
						img2.setImageResource(R.drawable.icon_change3);
						img3.setImageResource(R.drawable.icon_change4);
						break;
					case HAS_COLLECT:
						isCollect.setImageResource(R.drawable.icon_shoucang);
						break;
					case NOT_COOLECT:
						isCollect.setImageResource(R.drawable.icon_shoucang1);
						break;
					case FRESH:
						if(store!=null){
							line_up.setText(store.getLine_up()+"");
							tv_name1.setText(store.getStoreName());
							tv_name2.setText(store.getStoreName()+"简介");
							store_phone.setText(store.getTel());
							store_address.setText(store.getAddress());
							comment_num.setText(store.getCommentNum()+"人已评论");
							// Two fixed decimals, so a score of 4.5 shows as "4.50分".
							DecimalFormat df=new DecimalFormat("0.00");
							score.setText(df.format(store.getScore())+"分");
							store_description.setText("　　"+store.getRecommend());
							setStarColor(store.getScore());
							// Replaces the placeholder adapter with one holding the store and
							// image options, then reselects the current page so the slideshow does
							// not jump back to the first page.
							adapter=new StoreDetailViewPagerAdapter(store,StoreDetailActivity.this, options);
							store_pager.setAdapter(adapter);
							store_pager.setCurrentItem(position);
							// The store's icon path is appended to a fixed album base URL; while
							// loading or on failure the blank drawable is shown.
							imageLoader.displayImage("http://203.0.113.10:8080/album"+store.getIcon(), store_face, options);
							if(store.isCollectByUser()){
								isCollect.setImageResource(R.drawable.icon_shoucang);
							}else{
								isCollect.setImageResource(R.drawable.icon_shoucang1);
							}
						}
						break;
						case 77:
							
							serviceAdapter = new ServiceAdapter(StoreDetailActivity.this,serviceList);
							
							// Measures every row to size the list to its full content height.
							// measure(0, 0) passes UNSPECIFIED specs, so each row reports its
							// natural height. Example: three rows of 60 px with a 1 px divider
							// give 180 + 2 × 1 = 182 px.
							int totalHeight = 0;  
								for (int i = 0; i < serviceAdapter.getCount(); i++) {  
									View listItem = serviceAdapter.getView(i, null,service_item);  
									listItem.measure(0, 0); // 计算子项View 的宽高  
									totalHeight += listItem.getMeasuredHeight();  
								}  
 
							ViewGroup.LayoutParams params = service_item.getLayoutParams();  
					 		params.height = totalHeight + (service_item.getDividerHeight() * (serviceAdapter.getCount() - 1));  
					
							 service_item.setLayoutParams(params);  
							
							service_item.setAdapter(serviceAdapter);
							break;
					default:
						break;
					}
				}
			};
			/**
			 * Slideshow loop: every 3000 ms it moves position one page on, wrapping 2 back to 0,
			 * unless a finger is on the pager. It posts PAGER_CHANGE either way, so while touching
			 * it just reselects the current page. position is shared with onPageSelected on the UI
			 * thread. The loop ends only when an interrupt arrives, from onDestroy.
			 */
			Thread pagerThread = new Thread(){
				public void run() {
					while(true){
						if(!StoreDetailActivity.this.isTouch){
							position++;
							if(position>2){
								position=0;
							}
						}
					Message msg = new Message();
					msg.what=PAGER_CHANGE;
					handler.sendMessage(msg);
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			};
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouch=true;
				break;
			case MotionEvent.ACTION_UP:
				isTouch=false;
				break;
			case MotionEvent.ACTION_MOVE:
				isTouch=true;
				break;
		}
		return false;
	}
}
