/*
 * Title bar layout that inflates R.layout.titlebar into itself and keeps its left image, title
 * text and right image. Callers configure it through initTitleBar. There, -1 hides an image and 0
 * sets only its listener. The title or the bar background can be changed afterwards.
 */
package com.obdalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.agan.R;

public class TitleBar extends RelativeLayout {
	// Title bar widgets
	private ImageView titlebar_left;
	private ImageView titlebar_right;
	private TextView title_name;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate the layout defined in XML into this view
		inflate(context, R.layout.titlebar, this);
		// In the layout editor the child lookups are skipped, so the three fields stay null and no
		// setter may be called there.
		if (!isInEditMode()) {
			titlebar_left = (ImageView) findViewById(R.id.titilebar_left);
			title_name = (TextView) findViewById(R.id.title_name);
			titlebar_right = (ImageView) findViewById(R.id.titlebar_image_right);
		}
	}
	/**
	 * Unlike initTitleBar, this never changes visibility, so a title hidden earlier with a null
	 * name stays hidden.
	 */
	public void setTitle(String title){
		title_name.setText(title);
	}
	/**
	 * 
	 * @param imageLeftID
	 *            background resource of the left ImageView. -1 hides it and sets no listener;
	 *            0 sets only the listener; any other value sets the background and the listener.
	 * @param titleName
	 *            title text; if null the title is made invisible.
	 * @param imageRightID
	 *            background resource of the right ImageView. -1 hides it and sets no listener;
	 *            0 sets only the listener; any other value sets the background and the listener.
	 * @param titleClick
	 *            click listener for the images
	 */
	public void initTitleBar(int imageLeftID, String titleName,
			int imageRightID, OnClickListener titleClick) {
		// Left
		if (imageLeftID == -1) {
			// hide the image and set no listener
			titlebar_left.setVisibility(View.INVISIBLE);
		} else if (imageLeftID == 0) {
			// only set the listener
			titlebar_left.setOnClickListener(titleClick);
		} else {
			titlebar_left.setBackgroundResource(imageLeftID);
			titlebar_left.setOnClickListener(titleClick);
		}

		// Title
		if (titleName == null) {
			// INVISIBLE rather than GONE keeps the title's space in the layout.
			title_name.setVisibility(View.INVISIBLE);
		} else {
			title_name.setText(titleName);
		}

		// Right
		if (imageRightID == -1) {
			// hide the image and set no listener
			titlebar_right.setVisibility(View.INVISIBLE);
		} else if (imageRightID == 0) {
			titlebar_right.setOnClickListener(titleClick);
		} else {
			titlebar_right.setBackgroundResource(imageRightID);
			titlebar_right.setOnClickListener(titleClick);
		}
	}
	
	public void setBackground(int backgroundID){
		// The background view is looked up from the inflated layout on each call, so this does not
		// depend on the fields set in the constructor.
		RelativeLayout titlebar_bg = (RelativeLayout) findViewById(R.id.titlebar_bg);
		titlebar_bg.setBackgroundResource(backgroundID);
	}
}
