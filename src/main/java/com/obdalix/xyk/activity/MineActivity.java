/*
 * Shows the user's profile page: avatar, name, plate number and a contribution score, plus links
 * to other pages and a bottom navigation bar. On create, a worker thread calls
 * MineConnection.getPersonalInfo and posts FRESH. The handler then fills the labels from the
 * static MineConnection.customer and carList, and either loads the avatar from local storage or
 * starts another thread to download it. Tapping the avatar offers a gallery pick or a photo;
 * onActivityResult shrinks the image, writes it as a JPEG under picPath, records that path in the
 * "config" preferences and uploads it on a third thread. All worker results return to the UI
 * through the one handler, keyed by FRESH, ICON and FRESH_ICON.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalix.view.CircleImageView;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.CompressImage;
import com.obdalix.xyk.utils.SimpleFileTool;
import com.obdalix.xyk.utils.ToastUtil;
import com.deahu.activity.MainActivity;
import com.example.agan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView my_icon;
	private TextView mine_name;
	private TextView mine_license;
	private TextView mine_gxd;
	private LinearLayout integral;
	private LinearLayout chit;
	private LinearLayout setting;
	private LinearLayout collection;
	private LinearLayout order;
	private LinearLayout feedback;
	private LinearLayout evaluate;
	private LinearLayout help;
	private LinearLayout weizhang;
	private LinearLayout ll_calculate;
	private LinearLayout ll_mine;
	private LinearLayout ll_suprise;
	private LinearLayout ll_wash;
	/**
	 * Avatar chosen by the user, kept so the handler can show it once the upload on thread3
	 * succeeds.
	 */
	private Bitmap icon;
	private SharedPreferences sp;
	/**
	 * Avatar downloaded on thread4, shown by the handler on FRESH_ICON.
	 */
	private Bitmap icon2;
	/**
	 * Folder on external storage where avatars are written; the handler also looks here for a
	 * local copy of the server's photo.
	 */
	private String picPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/forrest2";
	/**
	 * These values serve as handler message codes, and ICON and FRESH_ICON are also
	 * startActivityForResult request codes: ICON for a gallery pick and FRESH_ICON for a camera
	 * shot.
	 */
	protected static final int FRESH = 0;
	private static final int ICON = 1;
	private static final int FRESH_ICON = 2;
	private Thread thread2;
	private Thread thread3;
	private Thread thread4;
	/**
	 * Set from the upload result on thread3 and read only on that same thread.
	 */
	private boolean success = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initTitleBar(-1, "我的", -1, this);
		// 将本Activity添加到管理类中
		ExitApplication.getInstance().addActivity(this);
		initNavigationView(R.drawable.icon_clean, R.drawable.icon_surprise, R.drawable.icon_huasuan,
				R.drawable.icon_mine_act, Color.rgb(102, 102, 102), Color.rgb(102, 102, 102), Color.rgb(102, 102, 102),
				Color.rgb(255, 153, 0));
		// The "config" file holds "iconPath", written by saveIconPath and compared in the handler.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		initView();

		thread2 = new Thread() {
			public void run() {
				try {
					if (handler != null) {
						// Runs the network call off the main thread; the handler reads
						// MineConnection's static fields once FRESH arrives.
						MineConnection.getPersonalInfo(MineActivity.this);
						Message msg = handler.obtainMessage();
						msg.what = FRESH;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On any failure FRESH is never sent, so the labels keep their layout
					// defaults.
					e.printStackTrace();
				}
			};
		};
		thread2.start();
	}

	private void initView() {
		my_icon = (CircleImageView) findViewById(R.id.my_icon);
		// Shows a bundled placeholder avatar until a local or downloaded image replaces it.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_user);
		my_icon.setImageBitmap(bmp);
		my_icon.setOnClickListener(this);

		mine_name = (TextView) findViewById(R.id.mine_name);
		mine_license = (TextView) findViewById(R.id.mine_license);
		mine_gxd = (TextView) findViewById(R.id.mine_gxd);

		integral = (LinearLayout) findViewById(R.id.integral);
		integral.setOnClickListener(this);

		chit = (LinearLayout) findViewById(R.id.chit);
		chit.setOnClickListener(this);

		setting = (LinearLayout) findViewById(R.id.setting);
		setting.setOnClickListener(this);

		collection = (LinearLayout) findViewById(R.id.collection);
		collection.setOnClickListener(this);

		order = (LinearLayout) findViewById(R.id.order);
		order.setOnClickListener(this);

		feedback = (LinearLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);

		evaluate = (LinearLayout) findViewById(R.id.evaluate);
		evaluate.setOnClickListener(this);

		help = (LinearLayout) findViewById(R.id.help);
		help.setOnClickListener(this);

		weizhang = (LinearLayout) findViewById(R.id.weizhang);
		weizhang.setOnClickListener(this);

		ll_calculate = (LinearLayout) findViewById(R.id.calculate);
		ll_mine = (LinearLayout) findViewById(R.id.mine);
		ll_suprise = (LinearLayout) findViewById(R.id.suprise);
		ll_wash = (LinearLayout) findViewById(R.id.wash);
		ll_calculate.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
		ll_suprise.setOnClickListener(this);
		ll_wash.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_icon:
			getNoticeDialog();
			break;

		case R.id.integral:
			startTo(IntegralActivity.class);
			break;
		case R.id.chit:
			startTo(MyChitActivity.class);
			break;
		case R.id.setting:
			startTo(SettingActivity.class);
			break;
		case R.id.collection:
			startTo(CollectStoreActivity.class);
			break;
		case R.id.order:
			startTo(MyOrderActivity.class);
			break;
		case R.id.feedback:
			startTo(UserFeedBackActivity.class);
			break;
		case R.id.evaluate:
			startTo(EvaluateActivity.class);
			break;
		case R.id.help:
			startTo(HelpActivity.class);
			break;
		case R.id.weizhang:
			startTo(MainActivity.class);
			break;

		// Each bottom-bar tab starts the shared delayed-finish thread and then opens its page, so
		// this page closes about 100 ms after the next one starts.
		case R.id.wash:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(HomeActivity.class);
			break;
		case R.id.suprise:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(SupriseActivity.class);
			break;
		case R.id.calculate:
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startTo(CalculateActivity.class);
			break;
		// Tapping the current tab does nothing.
		case R.id.mine:
			break;
		}
	}

	public void getNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View contentView = LayoutInflater.from(this).inflate(R.layout.from_what, null);
		builder.setView(contentView);
		final AlertDialog dialog = builder.create();
		// Zero spacing on all sides lets the inflated layout fill the dialog without the default
		// inset.
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		TextView photo = (TextView) contentView.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The result comes back to onActivityResult with request code ICON and the image's
				// content Uri in data.
				Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, ICON);
			}
		});

		TextView camera = (TextView) contentView.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With no output Uri given, the camera returns only a small Bitmap in the "data"
				// extra, which onActivityResult reads.
				startActivityForResult(camera, FRESH_ICON);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays null when the request was cancelled, was not one of these two, or could not be
		// decoded; then nothing is saved or uploaded.
		Bitmap photo = null;
		if (requestCode == FRESH_ICON) {
			// 判断是否拍摄了新图片
			if (resultCode == Activity.RESULT_OK) {
				// 判断SD卡是否可用
				if (!SimpleFileTool.isHasSdcard()) {
					ToastUtil.show(this, "SD卡不可用");
					return;
				}

				// 获得拍摄的图片
				Bundle extras = data.getExtras();
				photo = (Bitmap) extras.get("data");

				// 先做尺寸上的压缩
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Encodes at full quality only to measure the byte size.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] ary = baos.toByteArray();
				// 当前文件的大小
				double size = ary.length / 1024;
				if (size > 400) {
					// Dividing each side by sqrt(multiple) divides the pixel count by multiple,
					// aiming the size back near 400 KB: an 800 KB shot gives multiple 2, so a
					// 1000x800 image becomes about 707x566.
					double multiple = size / 400;
					photo = CompressImage.zoomImage(photo, photo.getWidth() / Math.sqrt(multiple), photo.getHeight()
							/ Math.sqrt(multiple));
				}

			}
		}
		if (requestCode == ICON) {
			// 判断是否选择了新图片
			if (resultCode == Activity.RESULT_OK) {
				// 判断SD卡是否可用
				if (!SimpleFileTool.isHasSdcard()) {
					ToastUtil.show(this, "SD卡不可用");
					return;
				}

				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Keeps every second pixel per side, a quarter of the pixels, before the same
					// 400 KB check as the camera path.
					options.inSampleSize = 2;// 原图的二分之一
					photo = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] ary = baos.toByteArray();
					// 当前文件的大小
					double size = ary.length / 1024;
					if (size > 400) {
						double multiple = size / 400;
						photo = CompressImage.zoomImage(photo, photo.getWidth() / Math.sqrt(multiple),
								photo.getHeight() / Math.sqrt(multiple));
					}
				} catch (FileNotFoundException e) {
					// With a missing file photo stays null, so nothing is saved or uploaded.
					Log.e("Exception", e.getMessage(), e);
				}

			}
		}

		if (photo != null) {
			// The name is the current time under the China locale plus ".jpg", so the stored path
			// is picPath, a slash, and this name.
			String time = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

			FileOutputStream b = null;
			File file = new File(picPath);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			// 拼接上文件名
			String fileName = picPath + "/" + time;
			// 保存头像地址
			saveIconPath(fileName);
			try {
				// 将头像保存在SD卡相应的文件夹里
				b = new FileOutputStream(fileName);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Kept for the ICON message, which shows it only after the upload reports success.
			icon = photo;

			final File[] files = new File[1];
			files[0] = new File(fileName);
			thread3 = new Thread() {
				public void run() {
					// Runs off the main thread; on failure no message is sent and the avatar on
					// screen stays as it was.
					success = MineConnection.uploadIcon(MineActivity.this, files);
					if (success) {
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = ICON;
							handler.sendMessage(msg);
						}
					}
				};
			};
			thread3.start();
		}
	}

	// 保存头像地址
	private void saveIconPath(String fileName) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("iconPath", fileName);
		// commit writes synchronously and returns once the value is stored.
		edit.commit();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRESH:
				// While customer is null, no label or avatar changes.
				if (MineConnection.customer != null) {
					mine_gxd.setText("贡献度" + MineConnection.customer.getGxd());
					// "--" marks an absent value in the customer record; for the photo it means no
					// avatar is loaded.
					if (!"--".equals(MineConnection.customer.getPhoto())) {

						try {
							// 判断头像是否存在
							if (sp.getString("iconPath", "").equals(picPath + "/" + MineConnection.customer.getPhoto())) {
								Bitmap bitmap = BitmapFactory.decodeFile(picPath + "/" + MineConnection.customer.getPhoto());
								my_icon.setImageBitmap(bitmap);
							} else {
								thread4 = new Thread() {
									public void run() {
										try {
											icon2 = MineConnection.getIcon(MineConnection.customer.getPhoto(), MineActivity.this);
											if (handler != null) {
												if (handler != null) {
													Message msg = handler.obtainMessage();
													msg.what = FRESH_ICON;
													handler.sendMessage(msg);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								};

								thread4.start();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!"--".equals(MineConnection.customer.getName())) {
						mine_name.setText(MineConnection.customer.getName());
					} else {
						mine_name.setText("用户名");
					}
					// Only the first car's plate is shown; an empty list shows the placeholder
					// text.
					if (MineConnection.carList.size() != 0) {
						mine_license.setText(MineConnection.carList.get(0).getCarNumber());
					}else{
						mine_license.setText("车牌号");
					}
				}
				break;
			case ICON:
				my_icon.setImageBitmap(icon);
				break;
			case FRESH_ICON:
				my_icon.setImageBitmap(icon2);
				break;
			}

		};
	};
	// 稍后关闭当前页面
	Thread thread = new Thread() {
		public void run() {

			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		};
	};
	@Override
	protected void onDestroy() {

		try {
			// An interrupt cuts the sleep short; its catch then falls through to finish().
			thread.interrupt();
			thread2.interrupt();
			thread3.interrupt();
			thread4.interrupt();

			thread = null;
			thread2 = null;
			thread3 = null;
			thread4 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
