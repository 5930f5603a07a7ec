/*
 * A GridView that measures itself at full content height, so that an enclosing scroll container
 * scrolls all of its rows instead of the grid scrolling by itself.
 */
package com.obdalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @ClassName: MyGridView。
 * @Description: 不滚动的表格控件，高度展开到全部内容，用于ScrollView中
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父控件限制，显示全部子项
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec has left after its
		// two mode bits. The AT_MOST mode lets the grid grow to the height of all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
