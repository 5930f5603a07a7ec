/*
 * Runs a points lottery wheel. onCreate adds a Circleview, starts thread3 to load the wheel image
 * and point balance, and starts thread to load the winners list, which then drives LyricView
 * redraws once a second. Tapping a stopped wheel with at least 10 points sends a draw request on
 * thread2; the result sets the wheel's stop place and posts SCORE. For draws other than "1", a
 * Timer task waits until the wheel stops and posts message 9 to show the result dialog. All view
 * updates go through handler on the main thread.
 */
package com.obdalix.xyk.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.view.Circleview;
import com.obdalix.view.DensityUtil;
import com.obdalix.view.LyricView;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.SupriseConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckyActivity extends BaseActivity {

	private Circleview wheel;
	private TextView score;
	private Timer timer;
	private Bitmap luckyphoto;
	private String photo;
	private ImageView zhanpan;
	private DisplayImageOptions options;
	/**
	 * SCORE, FRESH, 2 and 9 are the what codes that handler acts on.
	 */
	protected static final int SCORE = 0;

	/**
	 * Starts at 0 and is replaced by the balance from thread3 or from a draw, so until then every
	 * tap gets the not-enough-points toast.
	 */
	private int total_score = 0;
	private int count = -1;
	/**
	 * Holds the last draw's cj value; "1" skips the timer and therefore the result dialog.
	 */
	String luckyNum = "1";
	// 滚动的中奖记录
	private LyricView lyricView;
	protected static final int FRESH = 1;
	private List<String> record_list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Thread thread2, thread3;

	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			while (true) {// 循环，如果状态为停止，则取消循环
				if (wheel.isStopRoter()) {
					break;
				}
			}
			Message message = handler.obtainMessage();
			message.what = 9;
			handler.sendMessage(message);
			LuckyActivity.this.timer.cancel();
			timer = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky);
		ExitApplication.getInstance().addActivity(this);
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank).build();

		initTitleBar(R.drawable.icon_back, "积分抽奖", -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titilebar_left:
					finish();
					break;

				default:
					break;
				}
			}
		});
		FrameLayout layout = (FrameLayout) findViewById(R.id.lottery);
		wheel = new Circleview(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 300));
		layout.addView(wheel, params);
		wheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while the wheel is turning are ignored, so only one draw is in progress at
				// a time.
				if (wheel.isStopRoter()) {
					if (total_score < 10) {
						ToastUtil.show(LuckyActivity.this, "您的积分不够了哦~亲");
					} else {
						thread2 = new Thread() {
							@Override
							public void run() {
								try {
									JSONObject json = SupriseConnection
											.getLucky(LuckyActivity.this);
									luckyNum = json.getString("cj");
									// The new balance is the server integral minus the 10-point
									// cost; "35.0" parses to 35 and is shown as 25, and the int
									// cast drops any fraction.
									total_score = (int) Double
											.parseDouble(json
													.getString("integral")) - 10;
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.show(
													LuckyActivity.this, "网络异常");

										}
									});
									return;
								}
								if (luckyNum == null) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.show(
													LuckyActivity.this,
													"抽奖活动正在策划中");
										}
									});

								} else {
									// cj is parsed as an int for the stop place, and
									// setStopRoter(false) marks the wheel as not stopped, which
									// the timer task polls through isStopRoter.
									wheel.setStopPlace(Integer
											.parseInt(luckyNum));
									wheel.setStopRoter(false);
									Message msg = new Message();
									msg.what = SCORE;
									handler.sendMessage(msg);
								}
							}
						};
						thread2.start();
					}
				}
			}
		});

		zhanpan = (ImageView) findViewById(R.id.zhuanpan);
		score = (TextView) findViewById(R.id.score);
		String html1 = "<font>" + "亲，您还有" + "<font color='#ffec14'>"
				+ total_score + "</font>积分哦！" + "</font>";
		score.setText(Html.fromHtml(html1));
		lyricView = (LyricView) this.findViewById(R.id.lyricView);

		thread3 = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject gift = SupriseConnection.getGift(LuckyActivity.this);
					// On "-1" the method returns before the image and balance are read, so
					// total_score stays 0 and taps are refused.
					String state = gift.getString("state");
					if ("-1".equals(state)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(LuckyActivity.this, "积分抽奖正在筹划中，敬请期待");
							}
						});
						return;
					}
					// photo is a file name that case 2 appends to the album path when loading it
					// into zhanpan.
					photo = gift.getString("cjphoto");
					total_score = (int) Double.parseDouble(gift
							.getString("integral"));
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(LuckyActivity.this, "网络异常");
						}
					});

				}

			}
		};
		thread3.start();
		// thread is a field built at construction; starting it here begins the record fetch and
		// then the once-a-second refresh loop.
		thread.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRESH:
				// LyricView不断重画自己
				lyricView.postInvalidate();
				break;
			case SCORE:
				String html = "<font>" + "亲，您还有" + "<font color='#ffec14'>"
						+ total_score + "</font>积分哦！" + "</font>";
				score.setText(Html.fromHtml(html));
				if (!"1".equals(luckyNum)) {
					// A new Timer is made for each draw because the task cancels its timer after
					// running, and a cancelled Timer cannot schedule again.
					timer = new Timer();
					if (timerTask == null) {
						timerTask.cancel();
					}
					if (timerTask != null) {
						// A fresh TimerTask is needed each draw, since a task that has already
						// been scheduled cannot be scheduled a second time.
						timerTask = new TimerTask() {

							@Override
							public void run() {
								// Busy-waits on the timer thread until the wheel reports it has
								// stopped, then posts message 9 and cancels its own timer.
								while (true) {// 循环，如果状态为停止，则取消循环
									if (wheel.isStopRoter()) {
										break;
									}
								}
								Message message = handler.obtainMessage();
								message.what = 9;
								handler.sendMessage(message);
								LuckyActivity.this.timer.cancel();
								timer = null;
							}
						};
					}
					timer.schedule(timerTask, 0);
				}
				break;
			case 2:
				String html2 = "<font>" + "亲，您还有" + "<font color='#ffec14'>"
						+ total_score + "</font>积分哦！" + "</font>";
				score.setText(Html.fromHtml(html2));
				// Loaded through the shared ImageLoader with options that show R.drawable.blank
				// while loading, for an empty name or on failure, and that cache in memory and on
				// disc.
				imageLoader.displayImage("http://203.0.113.10:8080/album/choujiang/"
						+ photo, zhanpan, options);
				break;
			case 9:
				// 转盘停下前已离开界面时不再弹框
				if (!isFinishing()) {
					showOKdialog();
				}

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Interrupting thread makes its sleep throw, which ends the refresh loop; if the
			// interrupt lands between sleeps, the next sleep throws at once.
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 得到中奖的记录列表
	private Thread thread = new Thread() {
		public void run() {
			JSONArray array;
			try {
				JSONObject json = SupriseConnection
						.luckyRecord(LuckyActivity.this);
				if (json == null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(LuckyActivity.this, "暂无抽奖记录");
						}
					});
					return;
				}
				String rows = json.getString("rows");
				// rows arrives encrypted; once DesAndBase64 decrypts it, it is a JSON array of
				// objects with phone and name, each becoming one line of the form 用户 + phone + 获得
				// + name.
				String decrypt = DesAndBase64.decrypt(rows);
				array = new JSONArray(decrypt);
				record_list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					String phone = object.getString("phone");
					String gift = object.getString("name");
					record_list.add("用户" + phone + "获得" + gift);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// setList runs even when the fetch or parsing failed, and the loop below keeps running
			// either way.
			lyricView.setList(record_list);
			while (true) {
				// FRESH is posted once a second, and the handler calls postInvalidate so LyricView
				// redraws the record list.
				Message msg = new Message();
				msg.what = FRESH;
				handler.sendMessage(msg);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// interrupted in onDestroy: stop refreshing
					return;
				}
			}

		};
	};

	// 中奖提示对话框
	private void showOKdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.lucky, null);
		builder.setView(view);
		// The dialog shows only the fixed lucky layout, with zero spacing around it; nothing from
		// the draw is put into it.
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
}
