/*
 * Draws its image clipped to the largest circle that fits inside the view and is centred on it.
 * The clip path is rebuilt on every draw, so size changes are picked up without any extra
 * bookkeeping.
 */
package com.obdalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @ClassName: CircleImageView。
 * @Description: 圆形图片控件，按控件中心的内切圆裁剪显示图片
 */
public class CircleImageView extends ImageView {
	private Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 以宽高中较小者为直径，裁剪出圆形区域后再绘制图片
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The path is reused across draws, so it is reset first. Example: a 200×100 view gives
		// radius 50, centred at (100, 50).
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius,
				Path.Direction.CW);
		// Saving and then restoring to the same count keeps the circular clip from affecting
		// anything drawn after this view.
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
