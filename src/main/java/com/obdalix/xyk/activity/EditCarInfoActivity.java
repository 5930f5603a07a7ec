/*
 * Lets the user create or edit a car record: plate number, brand, type, price and a grid of
 * photos. onCreate finds the car in MineConnection.carList by the carId extra, or builds a
 * placeholder with id -1, and initView fills the fields and copies its photos into the static pics
 * list. Photos are added through a gallery-or-camera dialog or removed through PreviewActivity,
 * and each change posts message 1 to rebuild the grid adapter. Saving checks the plate and writes
 * new photos under picPath, then a background thread calls saveCar or updateCar and reports back
 * through runOnUiThread or the handler.
 */
package com.obdalix.xyk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdalix.view.MyGridView;
import com.obdalix.xyk.adapter.PicGridViewAdapter;
import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.encrypt.DESUtil;
import com.obdalix.xyk.entity.Car;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.CompressImage;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.obdalix.xyk.utils.SimpleFileTool;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class EditCarInfoActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener {
	private EditText bus_number, brand, type, prize;
	private MyGridView gv_pics;
	private int height;
	/**
	 * Passed to each new PicGridViewAdapter; set true after a photo is added and false after one
	 * is removed.
	 */
	private boolean add = true;
	private PicGridViewAdapter adapter;
	/**
	 * Rebuilt on each save with one slot per pics entry except the last; only slots for photos
	 * whose id is -1 get a file, and the rest stay null.
	 */
	private File[] files;
	private Thread thread;
	private Car car;
	private int carId;
	private File file;
	private String car_number, car_brand, car_type, car_prize;
	/**
	 * Static, so all instances share one list, and initView replaces it on each creation. The code
	 * treats the last entry as special: clicking it opens the picker, saving skips it, and a size
	 * of 1 counts as no photo chosen.
	 */
	public static List<PhotoEntiy> pics;
	/**
	 * Ids of stored photos the user deleted in PreviewActivity; passed to updateCar along with the
	 * new files.
	 */
	private List<Integer> deleteIndex;
	/**
	 * Directory on external storage where scaled copies of new photos are written before upload;
	 * it is created on save if absent.
	 */
	private String picPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/forrest2";
	private Car new_car;
	private DESUtil des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_car_info);

		initTitleBar(R.drawable.icon_back, "添加汽车", R.drawable.icon_save, this);
		// Without the extra, carId is -1. The loop has no break, so the last car with a matching
		// id wins; with no match a placeholder is built below.
		carId = getIntent().getIntExtra("carId", -1);
		for (Car c : MineConnection.carList) {
			if (c.getCarId() == carId) {
				car = c;
			}
		}
		// The placeholder's "--" and 0 are markers that initView shows as blank fields, and its id
		// -1 makes save call saveCar instead of updateCar.
		if (car == null) {
			car = new Car();
			car.setCarBand("--");
			car.setCarType("--");
			car.setCarPrice(0f);
			car.setCarNumber("--");
			car.setCarId(-1);
		}

		findViewById(R.id.titilebar_left).setOnClickListener(this);

		deleteIndex = new ArrayList<Integer>();
		initView();

		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		bus_number = (EditText) findViewById(R.id.bus_number1);
		String carNumber = car.getCarNumber();
		// Marker values from the placeholder are skipped so the fields stay empty for a new car.
		if (!"--".equals(carNumber)) {
			bus_number.setText(carNumber);
		}
		brand = (EditText) findViewById(R.id.brand1);
		String carBand = car.getCarBand();
		if (!"--".equals(carBand)) {
			brand.setText(carBand);
		}
		type = (EditText) findViewById(R.id.type1);
		String carType = car.getCarType();
		if (!"--".equals(carType)) {
			type.setText(carType);
		}
		prize = (EditText) findViewById(R.id.prize1);
		Float carPrice = car.getCarPrice();
		// A stored price of exactly 0 is treated like the placeholder and left blank.
		if (carPrice != 0f) {
			prize.setText(carPrice + "");
		}
		gv_pics = (MyGridView) findViewById(R.id.pics);
		pics = new ArrayList<PhotoEntiy>();
		// Grid order follows whatever order the photo set's iterator gives.
		if (car.getCarphoto() != null) {
			Set<PhotoEntiy> carphoto = car.getCarphoto();
			for (Iterator<PhotoEntiy> iterator = carphoto.iterator(); iterator
					.hasNext();) {
				pics.add(iterator.next());
			}
		}

		adapter = new PicGridViewAdapter(pics, this, add);
		gv_pics.setAdapter(adapter);
		gv_pics.setOnItemClickListener(this);

		findViewById(R.id.titlebar_image_right).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titilebar_left:
			finish();
			break;

		// Saving needs all four fields filled, a plate that matches the pattern and starts with a
		// listed province character, and more than one entry in pics.
		case R.id.titlebar_image_right:
			car_number = bus_number.getText().toString();
			car_brand = brand.getText().toString();
			car_prize = prize.getText().toString();
			car_type = type.getText().toString();
			final Set<PhotoEntiy> carphoto = new HashSet<PhotoEntiy>();

			if (car_brand.isEmpty() || car_number.isEmpty()
					|| car_prize.isEmpty() || car_type.isEmpty()) {
				ToastUtil.show(this, "您有漏填的信息");
			} else {
				char[] province = { '京', '津', '冀', '晋', '蒙', '辽', '吉', '黑', '沪',
						'苏', '浙', '皖', '闽', '赣', '鲁', '豫', '鄂', '楚', '湘', '粤',
						'桂', '琼', '渝', '川', '蜀', '贵', '黔', '云', '滇', '藏', '陕',
						'秦', '甘', '陇', '青', '宁', '新', '港', '澳', '台' };
				boolean m = car_number
						.matches("[\u4e00-\u9fa5]{1}[A-Za-z]{1}[A-Za-z0-9]{5}");
				if (!m) {
					ToastUtil.show(this, "您的车牌号填写有误");
				} else {
					char c = car_number.charAt(0);
					boolean b = false;
					for (int i = 0; i < province.length; i++) {
						if (c == province[i]) {
							b = true;
							break;
						} else {
							continue;
						}
					}
					if (!b) {
						ToastUtil.show(this, "您的车牌号填写有误");
					} else {
						if (pics.size() == 1) {
							ToastUtil.show(this, "请为您的爱车选择图片");
						} else {
							// break leaves the switch, so nothing is saved without an SD card.
							if (!SimpleFileTool.isHasSdcard()) {
								ToastUtil.show(this, "SD卡不可用");
								break;
							}
							Bitmap bitmap = null;
							File zFile = new File(picPath);
							files = new File[pics.size() - 1];

							if (!zFile.exists()) {
								zFile.mkdir();
							}

							// Stops before the last entry. Each photo with id -1 is decoded from
							// its bytes, scaled to 400 by 400 and written as a JPEG under picPath.
							// The PhotoEntiy put into carphoto keeps the original bytes, not the
							// scaled ones.
							for (int i = 0; i < pics.size() - 1; i++) {
								if (pics.get(i).getPhotoId() == -1) {
									String filename = DateFormat.format(
											"yyyyMMdd_hhmmss",
											Calendar.getInstance(Locale.CHINA))
											+ ".jpg";
									// The index prefix keeps names distinct when several photos
									// share the same second; for example, index 2 gives picPath/2
									// followed by the timestamp and .jpg. The hh pattern is a
									// 12-hour clock.
									String slt = picPath + "/" + i + filename;
									bitmap = ConvertBitmapAndByteArray
											.getBitmap(pics.get(i).getBuff());
									bitmap = CompressImage
											.zoomImage(bitmap, 400.0, 400.0);// 压缩图片
									carphoto.add(new PhotoEntiy(pics.get(i)
											.getBuff(), -1, -1));

									FileOutputStream out = null;
									try {
										out = new FileOutputStream(slt);
										bitmap.compress(
												Bitmap.CompressFormat.JPEG, 100,
												out);// 压缩成jpg格式
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									} finally {
										try {
											if (out != null) {
												out.flush();
												out.close();
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									files[i] = new File(slt);
								}
							}

							// Network calls run off the UI thread. Toasts go through runOnUiThread
							// and the first-car dialog through handler, while finish() is called
							// straight from this thread. parseFloat throws for text that is not a
							// number, and the catch at the end only prints it, so no message is
							// shown.
							thread = new Thread() {
								public void run() {
									try {
										JSONObject result = null;
										new_car = new Car();
										new_car.setCarNumber(car_number
												.toUpperCase());
										new_car.setCarBand(car_brand);
										new_car.setCarType(car_type);
										new_car.setCarPrice(Float
												.parseFloat(car_prize));
										new_car.setCarphoto(carphoto);
										boolean state = false;
										// Id -1 marks the placeholder, so a new car is created;
										// otherwise the existing car is updated under the same id.
										if (car.getCarId() == -1) {
											result = MineConnection.saveCar(
													EditCarInfoActivity.this,
													files, new_car);
											// State "1" is success. State "2" means the plate
											// already exists, and the method returns without
											// finishing so the user can edit it. Any other value
											// leads to the server-busy toast.
											if ("1".equals(result.get("state"))) {
												state = true;
											} else if ("2".equals(result
													.get("state"))) {
												runOnUiThread(new Runnable() {
													public void run() {
														ToastUtil
																.show(EditCarInfoActivity.this,
																		"车牌号已存在");
													}
												});
												return;
											}
											// If carList was empty when the save ran, message 2
											// opens showDialog, whose button finishes the
											// activity; any other success finishes at once.
											if (MineConnection.carList.size() == 0
													&& state) {
												Message message = handler
														.obtainMessage();
												message.what = 2;
												handler.sendMessage(message);
											} else if (state) {
												finish();
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														ToastUtil
																.show(EditCarInfoActivity.this,
																		"服务器繁忙");
													}
												});
											}
										} else {
											new_car.setCarId(carId);
											state = MineConnection.updateCar(
													deleteIndex, files, new_car);
											if (state) {
												finish();
											} else {
												runOnUiThread(new Runnable() {
													public void run() {
														ToastUtil
																.show(EditCarInfoActivity.this,
																		"服务器繁忙");
													}
												});
											}
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							thread.start();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * Message 1 rebuilds the grid adapter from pics with the current add flag, and message 2 shows
	 * the dialog after a first car is saved.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new PicGridViewAdapter(pics, EditCarInfoActivity.this,
						add);
				gv_pics.setAdapter(adapter);
				break;
			case 2:
				showDialog();
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last cell opens the gallery-or-camera chooser. Any other cell opens PreviewActivity
		// with request code 66, and onActivityResult reads result code 20 as a delete. The extra
		// key positon is read back under the same spelling.
		if (position == pics.size() - 1) {
			getNoticeDialog();
		} else {
			Intent intent = new Intent(this, PreviewActivity.class);
			intent.putExtra("fromEditCarInfo", true);
			intent.putExtra("photoId", pics.get(position).getPhotoId());
			intent.putExtra("url", pics.get(position).getPhotoPath());
			intent.putExtra("positon", position);
			startActivityForResult(intent, 66);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 come from getNoticeDialog. The camera result is the bitmap the
		// capture intent returns in its data extra.
		if (requestCode == 2) { // 拍照
			if (resultCode == RESULT_OK) {
				// Removing the last entry and then appending leaves the size unchanged, so the new
				// photo takes the place of the last entry.
				if (pics.size() > 9) {
					ToastUtil.show(this, "最多可上传9张图片");
				} else {
					try {
						Bundle bundle = data.getExtras();
						Bitmap bitmap = (Bitmap) bundle.get("data");
						pics.remove(pics.size() - 1);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] buff = baos.toByteArray();
						int Length = buff.length;
						// Size in whole kilobytes: the int division happens before widening, so
						// 409,599 bytes gives 399 and the photo is not scaled.
						double midLength = (Length / 1024);

						// Each side is divided by sqrt(KB/400), which divides the pixel count by
						// KB/400. For example 1600 KB gives a ratio of 2 and turns 1000x800 into
						// 500x400.
						if (midLength > 400.00) {
							double quality = (midLength / 400.00);
							double ratio = Math.sqrt(quality);
							bitmap = CompressImage.zoomImage(bitmap,
									bitmap.getWidth() / ratio,
									bitmap.getHeight() / ratio);
						}
						PhotoEntiy pe = new PhotoEntiy(
								ConvertBitmapAndByteArray.getBytes(bitmap), 0,
								-1);
						pe.setPhotoPath("--");
						pics.add(pe);
						// The grid is rebuilt on the handler's thread with add set to true.
						add = true;
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 1) { // 相册
			if (resultCode == RESULT_OK) {

				if (pics.size() > 9) {
					ToastUtil.show(this, "最多可上传9张图片");
				} else {
					if (!SimpleFileTool.isHasSdcard()) {
						ToastUtil.show(this, "SD卡不可用");
						return;
					}
					Uri originalUri = data.getData();
					ContentResolver cr = this.getContentResolver();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(originalUri));
						// A failed decode returns before pics is touched, so the list keeps its
						// last entry.
						if (bitmap == null) {
							return;
						}
						pics.remove(pics.size() - 1);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] buff = baos.toByteArray();
						int Length = buff.length;
						double midLength = (Length / 1024);

						if (midLength > 400.00) {
							double quality = (midLength / 400.00);
							double ratio = Math.sqrt(quality);
							bitmap = CompressImage.zoomImage(bitmap,
									bitmap.getWidth() / ratio,
									bitmap.getHeight() / ratio);
						}

						PhotoEntiy pe = new PhotoEntiy(
								ConvertBitmapAndByteArray.getBytes(bitmap), 0,
								-1);
						pe.setPhotoPath("--");
						pics.add(pe);
						add = true;
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					} catch (FileNotFoundException e) {
						Log.e("Exception", e.getMessage(), e);
					}
				}
			}
		} else if (requestCode == 66 && resultCode == 20) {
			// Result code 20 from PreviewActivity means delete. A photo with a real id (not -1) is
			// recorded in deleteIndex for updateCar, and the entry at the returned position leaves
			// pics either way.
			int photoId = data.getIntExtra("photoId", -1);
			if (photoId != -1) {
				deleteIndex.add(photoId);
			}
			int positon = data.getIntExtra("positon", -1);
			pics.remove(positon);
			add = false;
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shown only from message 2. Its cancel button dismisses the dialog and closes the activity.
	 */
	private void showDialog() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(EditCarInfoActivity.this).inflate(
				R.layout.no_use, null);
		final Button cancle = (Button) view.findViewById(R.id.cancle);
		builder1.setView(view);
		final AlertDialog dialog = builder1.create();
		dialog.setView(view, 0, 0, 0, 0);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Offers two choices whose request codes onActivityResult handles: 1 for a gallery pick and 2
	 * for a camera capture.
	 */
	public void getNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(EditCarInfoActivity.this).inflate(
				R.layout.from_what, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
		TextView photo = (TextView) view.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent pic = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pic, 1);
			}
		});

		TextView camera = (TextView) view.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, 2);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// thread is null when no save was ever started; the resulting NullPointerException is
		// caught and printed.
		try {
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
