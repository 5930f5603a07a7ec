/*
 * A bottom bar with four tabs, each an icon and a label, inflated into this LinearLayout.
 * initNavigationView sets each tab's icon background and label color. In edit mode the child views
 * are never looked up, so calling initNavigationView there hits null fields.
 */
package com.obdalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agan.R;

public class NavigationView extends LinearLayout {
	private LinearLayout ll_calculate,ll_suprise,ll_wash,ll_mine;
	private ImageView wash,mine,suprise,calculate;
	private TextView tv_wash,tv_suprise,tv_calculate,tv_mine;
	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout's children directly to this view.
		inflate(context,R.layout.navigation,this);
		if(!isInEditMode()){
			ll_calculate=(LinearLayout) findViewById(R.id.calculate);
			ll_mine=(LinearLayout) findViewById(R.id.mine);
			ll_suprise=(LinearLayout) findViewById(R.id.suprise);
			ll_wash=(LinearLayout) findViewById(R.id.wash);
			wash=(ImageView) findViewById(R.id.icon_wash);
			suprise=(ImageView) findViewById(R.id.icon_suprise);
			calculate=(ImageView) findViewById(R.id.icon_calculate);
			mine=(ImageView) findViewById(R.id.icon_mine);
			tv_wash=(TextView) findViewById(R.id.tv_wash);
			tv_suprise=(TextView) findViewById(R.id.tv_suprise);
			tv_calculate=(TextView) findViewById(R.id.tv_calculate);
			tv_mine=(TextView) findViewById(R.id.tv_mine);
		}
		
	}
	/**
	 * Arguments follow the tab order wash, suprise, calculate, mine. The text arguments are color
	 * values, not resource ids, because setTextColor(int) takes a color.
	 */
	public void initNavigationView(int img1,int img2,int img3,int img4,int text1,int text2,int text3,int text4){
		wash.setBackgroundResource(img1);
		suprise.setBackgroundResource(img2);
		calculate.setBackgroundResource(img3);
		mine.setBackgroundResource(img4);
		tv_wash.setTextColor(text1);
		tv_suprise.setTextColor(text2);
		tv_calculate.setTextColor(text3);
		tv_mine.setTextColor(text4);
	}
	
}
