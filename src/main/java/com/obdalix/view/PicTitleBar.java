/*
 * A title bar with left and right text items, inflated into this RelativeLayout. setTitle restyles
 * both items. initTitleBar also sets their text and gives both the same click listener, which must
 * tell them apart by view id. The one-int setBackground recolors the inner titlebar_bg view. None
 * of these may run in edit mode, where the fields stay null.
 */
package com.obdalix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.agan.R;

public class PicTitleBar extends RelativeLayout {
	private TextView titlebar_left,titlebar_right;

	public PicTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.title_bar_view1, this);
		if(!isInEditMode()){
			titlebar_left = (TextView) findViewById(R.id.titlebar_left);
			titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		}	
	}

	/**
	 * setBackground(Drawable) needs API 16. Each background argument is a drawable resource id,
	 * and each color argument is a color value.
	 */
	@SuppressLint("NewApi")
	public void setTitle(int title_left_bg, int title_left_textColor, int title_right_bg, int title_right_textColor) {
		titlebar_left.setBackground(getResources().getDrawable(title_left_bg));
		titlebar_left.setTextColor(title_left_textColor);
		titlebar_right.setBackground(getResources().getDrawable(title_right_bg));
		titlebar_right.setTextColor(title_right_textColor);
	}
	@SuppressLint("NewApi")
	public void initTitleBar(int title_left_bg, int title_left_textColor, String left_text , int title_right_bg, int title_right_textColor,String right_text, View.OnClickListener listener){
		titlebar_left.setBackground(getResources().getDrawable(title_left_bg));
		titlebar_left.setTextColor(title_left_textColor);
		titlebar_left.setText(left_text);
		titlebar_left.setOnClickListener(listener);
		titlebar_right.setBackground(getResources().getDrawable(title_right_bg));
		titlebar_right.setTextColor(title_right_textColor);
		titlebar_right.setText(right_text);
		titlebar_right.setOnClickListener(listener);
	}
	
	/**
	 * This overload changes the child with id titlebar_bg, not this view's own background.
	 */
	public void setBackground(int backgroundID) {
		((RelativeLayout) findViewById(R.id.titlebar_bg)).setBackgroundResource(backgroundID);
	}
	
	
	
}
