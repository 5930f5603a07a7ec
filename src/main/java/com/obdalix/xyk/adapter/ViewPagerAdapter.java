/*
 * Shows a looping pager of images decoded from PhotoEntiy bytes, with one ImageView built per
 * photo in the constructor. A page count of Integer.MAX_VALUE combined with position modulo the
 * image count lets the same few views be reused without end.
 */
package com.obdalix.xyk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdalix.xyk.entity.PhotoEntiy;
import com.obdalix.xyk.utils.ConvertBitmapAndByteArray;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<ImageView> mlist = new ArrayList<ImageView>();
	private Context context;
	@SuppressLint("NewApi")
	public ViewPagerAdapter(List<PhotoEntiy> list, Context context) {
		this.context = context;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < list.size(); i ++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(params);
			Drawable drawable = new BitmapDrawable(ConvertBitmapAndByteArray.getBitmap(list.get(i).getBuff()));
			img.setBackground(drawable);
			mlist.add(img);
		}
	}
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		if (mlist.size() != 0) {
			// Example with three images: positions 2 and 5 share one view, so it is first removed
			// from the pager, because adding a view that still has a parent throws
			// IllegalStateException.
			mlist.get(position % mlist.size()).setTag(position);
			((ViewPager)container).removeView(mlist.get(position % mlist.size()));
			((ViewPager)container).addView(mlist.get(position % mlist.size()));
			return mlist.get(position % mlist.size());
		}else {
			return null;
		}
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// The tag holds the last position the view was placed at; if the view has been reused
		// since, removal is skipped so the page now showing it stays.
		if (mlist.size() != 0 && ((View) object).getTag().equals(position)) {
			((ViewPager)container).removeView(mlist.get(position % mlist.size()));
		}
	}
	/**
	 * page indexes mlist directly, unlike pager positions, so it has to be below the image count.
	 */
	public ImageView getImageView(int page) {
		return mlist.get(page);
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page.
		return POSITION_NONE;
	}
}
