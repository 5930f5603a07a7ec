/*
 * Builds a three-page pager of store photos with three image slots per page, and opens a preview
 * screen when a filled slot is tapped. The constructor inflates all three pages up front and fills
 * slot k of page i with photo i*3+k, so only the first nine photos can appear and slots past the
 * end of the list are cleared. instantiateItem and destroyItem only attach and detach these
 * prebuilt views. setPrimaryItem records the current page, and onClick uses it to turn the tapped
 * slot back into a photo index.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.xyk.activity.PreviewActivity;
import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.entity.Store;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailViewPagerAdapter extends PagerAdapter implements OnClickListener {
	/**
	 * After construction this holds the last page inflated; pages are reached through list.
	 */
	View view;
	private List<View> list;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private Context context;
	private List<PhotoEntiy> listForImage;

	private int position;//此处时显示的viewpager的索引
	
	@SuppressLint("NewApi")
	public StoreDetailViewPagerAdapter(Store store, Context context, DisplayImageOptions options) {
		// With a null store nothing is built: list stays null and instantiateItem returns null.
		if (store != null) {
			listForImage = store.getStorePhotoEntiys();
			this.context = context;
			list = new ArrayList<View>();
			for (int i = 0; i < 3; i++) {
				view = LayoutInflater.from(context).inflate(R.layout.store_detail_pager, null);
				ImageView iv1 = ((ImageView)view.findViewById(R.id.img1));
				ImageView iv2 = ((ImageView)view.findViewById(R.id.img2));
				ImageView iv3 = ((ImageView)view.findViewById(R.id.img3));
				iv1.setOnClickListener(this);
				iv2.setOnClickListener(this);
				iv3.setOnClickListener(this);
				// 按住图片时轮播也暂停
				iv1.setOnTouchListener((View.OnTouchListener) context);
				iv2.setOnTouchListener((View.OnTouchListener) context);
				iv3.setOnTouchListener((View.OnTouchListener) context);
				list.add(view);
				// Example: page 1 uses photos 3, 4 and 5; with only four photos, its second and
				// third slots are cleared.
				if (i * 3 < listForImage.size()) {//如果有这张图片
					PhotoEntiy entiy = listForImage.get(i * 3);
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album" + entiy.getPhotoPath(), iv1, options);
					((TextView)view.findViewById(R.id.text1)).setText(entiy.getTitle());
				}else {
					((ImageView)view.findViewById(R.id.img1)).setImageBitmap(null);
					((TextView)view.findViewById(R.id.text1)).setText("");
				}
				if (i * 3 + 1 < listForImage.size()) {//如果有这张图片
					PhotoEntiy entiy = listForImage.get(i * 3 + 1);
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album" + entiy.getPhotoPath(), iv2, options);
					((TextView)view.findViewById(R.id.text2)).setText(entiy.getTitle());
				}else {
					((ImageView)view.findViewById(R.id.img2)).setImageBitmap(null);
					((TextView)view.findViewById(R.id.text2)).setText("");
				}
				if (i * 3 + 2 < listForImage.size()) {//如果有这张图片
					PhotoEntiy entiy = listForImage.get(i * 3 + 2);
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/album" + entiy.getPhotoPath(), iv3, options);
					((TextView)view.findViewById(R.id.text3)).setText(entiy.getTitle());
				}else {
					((ImageView)view.findViewById(R.id.img3)).setImageBitmap(null);
					((TextView)view.findViewById(R.id.text3)).setText("");
				}
			}
		}
	}
	@Override
	public int getCount() {
		// Fixed at three to match the pages built in the constructor.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (list != null) {
			list.get(position).setTag(position);
			((ViewPager)container).addView(list.get(position));
			return list.get(position);
		}else {
			return null;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (list != null) {
			((ViewPager)container).removeView(list.get(position));
		}
	}
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// Stored so onClick can map a slot to a photo; for example, page 2 with img3 gives photo
		// index 8.
		this.position = position;
		super.setPrimaryItem(container, position, object);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, PreviewActivity.class);
		switch (v.getId()) {
		case R.id.img1:
			// An empty slot returns before startActivity, so no preview opens.
			if (position * 3 >= listForImage.size()) {//空位置没有图片
				return;
			}
			// The preview receives the photo's relative path, not the base address joined to it
			// that the loader uses.
			intent.putExtra("url", listForImage.get(position * 3).getPhotoPath());
			break;
		case R.id.img2:
			if (position * 3 + 1 >= listForImage.size()) {
				return;
			}
			intent.putExtra("url", listForImage.get(position * 3 + 1).getPhotoPath());
			break;
		case R.id.img3:
			if (position * 3 + 2 >= listForImage.size()) {
				return;
			}
			intent.putExtra("url", listForImage.get(position * 3 + 2).getPhotoPath());
			break;

		default:
			break;
		}
		context.startActivity(intent);
	}
	
}
