/*
 * Shows one image full screen. When the url is "--", the image is the local, not yet uploaded one
 * stored in EditCarInfoActivity.pics at positon. Otherwise the image is loaded from the album path
 * with Universal Image Loader. Tapping the image or the surrounding area closes the screen. When
 * opened from car info editing, a delete button asks for confirmation and then returns result code
 * 20 with photoId and positon.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * @ClassName: PreviewActivity
 * @Description: 图片预览界面，点击图片返回；从编辑车辆信息进入时可删除该图片
 */
public class PreviewActivity extends Activity implements OnClickListener {

	/**
	 * Clicks on ll_exit and on pic both close the screen.
	 */
	private LinearLayout ll_exit;
	private ImageView pic;
	private Button delete;
	/** 是否从编辑车辆信息界面进入 */
	private boolean fromEditCarInfo;
	/**
	 * photoId and positon are not used for display; they are only sent back in the delete result.
	 */
	private int photoId;
	private int positon;
	// 图片加载工具
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		ExitApplication.getInstance().addActivity(this);

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The blank drawable is shown
		// while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.blank)
				.showImageForEmptyUri(R.drawable.blank)
				.showImageOnFail(R.drawable.blank)
				.build();

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		fromEditCarInfo = intent.getBooleanExtra("fromEditCarInfo", false);
		// Both values default to -1 when the caller does not send them. The local image branch
		// needs a valid positon.
		photoId = intent.getIntExtra("photoId", -1);
		positon = intent.getIntExtra("positon", -1);

		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(this);
		pic = (ImageView) findViewById(R.id.pic);
		pic.setOnClickListener(this);
		delete = (Button) findViewById(R.id.delete);
		// The delete button exists only for callers that can act on the result, so other callers
		// get it hidden and unclickable.
		if (fromEditCarInfo) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
		} else {
			delete.setVisibility(View.GONE);
		}

		// "--" is the url value used for images that exist only in memory as byte data.
		if ("--".equals(url)) {
			// 还未上传的本地图片
			pic.setImageBitmap(ConvertBitmapAndByteArray
					.getBitmap(EditCarInfoActivity.pics.get(positon).getBuff()));
		} else {
			// A server path is appended to the album base URL.
			imageLoader.displayImage("http://203.0.113.10:8080/album" + url,
					pic, options);
		}
	}

	@Override
	public void onClick(View v) {
		// Every view that has this listener, apart from delete, closes the screen.
		switch (v.getId()) {
		case R.id.delete:
			getDeleteDialog();
			break;
		default:
			finish();
			break;
		}
	}

	/** 删除确认对话框 */
	private void getDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.delet, null);
		Button cancle = (Button) view.findViewById(R.id.cancle);
		Button commit = (Button) view.findViewById(R.id.commit);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Zero spacing removes the dialog's default padding around the custom layout.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("photoId", photoId);
				data.putExtra("positon", positon);
				// The caller receives code 20 together with the id and position of the image it
				// should remove.
				setResult(20, data);
				dialog.dismiss();
				finish();
			}
		});
	}
}
