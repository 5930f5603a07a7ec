/*
 * Draws five lines from a list of strings, left-aligned, on baselines 50px apart, with the current
 * line in the middle (third) row. Lines before index 0 or after the last item wrap around to the
 * other end of the list. Each draw advances the current line by one, so the text scrolls one line
 * for every redraw a caller triggers. Nothing is drawn until setList supplies a non-empty list.
 */
package com.obdalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

public class LyricView extends View {

	private List<String> list;
	/**
	 * The baseline of row n is n * lineHeight, so the five rows span 50–250px.
	 */
	private int lineHeight = 50;
	private Paint paint;
	private int height;
	/**
	 * Index of the line drawn in row 3; onDraw advances it.
	 */
	private int index = 0;// 当前第几行
	private Context context;

	public LyricView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		init();

	}

	public LyricView(Context context, List<String> list) {

		super(context);
		this.context = context;
		init();

	}

	private void init() {

		// 画笔

		paint = new Paint();

		paint.setColor(Color.WHITE);

		paint.setAntiAlias(true);

		paint.setTextAlign(Paint.Align.LEFT);

		// The size is in pixels, half the row spacing.
		paint.setTextSize(25);

		// 获取屏幕的高度

		WindowManager wm = (WindowManager) context

		.getSystemService(Context.WINDOW_SERVICE);

		height = wm.getDefaultDisplay().getHeight();

	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	protected void onDraw(Canvas canvas) {

		if (list != null && !list.isEmpty()) {

			// This is the middle case, from index 2 up to size-3, which needs no wrap.
			if (index >= 2 && index < list.size() - 2) {

				canvas.drawText(list.get(index - 2), 0, 1 * lineHeight, paint);

				canvas.drawText(list.get(index - 1), 0, 2 * lineHeight, paint);

				canvas.drawText(list.get(index), 0, 3 * lineHeight, paint);

				canvas.drawText(list.get(index + 1), 0, 4 * lineHeight, paint);

				canvas.drawText(list.get(index + 2), 0, 5 * lineHeight, paint);

			} else if (index == 1) {

					// For index 1, row 1 wraps to the last item. With size 5 the rows are
					// 4,0,1,2,3. The size checks drop the rows a short list cannot fill.
					canvas.drawText(list.get(list.size() - 1), 0, 1 * lineHeight,
							paint);

					canvas.drawText(list.get(0), 0, 2 * lineHeight, paint);
				if (list.size() > 1) {
					canvas.drawText(list.get(index), 0, 3 * lineHeight, paint);
				}
				if (list.size() > 2) {
					canvas.drawText(list.get(index + 1), 0, 4 * lineHeight,
							paint);
				}
				if (list.size() > 3) {
					canvas.drawText(list.get(index + 2), 0, 5 * lineHeight,
							paint);
				}

			} else if (index == 0) {

				// For index 0, both upper rows wrap. With size 5 the rows are 3,4,0,1,2; with size
				// 1, rows 2 and 3 both show item 0.
				if (list.size() >= 2) {
					canvas.drawText(list.get(list.size() - 2), 0, 1 * lineHeight,

					paint);

					canvas.drawText(list.get(index + 1), 0, 4 * lineHeight,

					paint);
				}
				if (list.size() > 2)
					canvas.drawText(list.get(index + 2), 0, 5 * lineHeight,

					paint);
				if (list.size() >= 1)
					canvas.drawText(list.get(list.size() - 1), 0, 2 * lineHeight,

					paint);
				canvas.drawText(list.get(index), 0, 3 * lineHeight, paint);

			} else if (index == list.size() - 2) {

				// For the second-to-last index, row 5 wraps to item 0. With size 5 and index 3 the
				// rows are 1,2,3,4,0.
				canvas.drawText(list.get(index - 2), 0, 1 * lineHeight, paint);

				canvas.drawText(list.get(index - 1), 0, 2 * lineHeight, paint);

				canvas.drawText(list.get(index), 0, 3 * lineHeight, paint);

				canvas.drawText(list.get(index + 1), 0, 4 * lineHeight, paint);

				canvas.drawText(list.get(0), 0, 5 * lineHeight, paint);

			} else if (index == list.size() - 1) {

				// For the last index, rows 4 and 5 wrap. With size 5 and index 4 the rows are
				// 2,3,4,0,1. The index 1 and index 0 tests come first, so short lists meet them
				// before these end cases.
				canvas.drawText(list.get(index - 2), 0, 1 * lineHeight, paint);

				canvas.drawText(list.get(index - 1), 0, 2 * lineHeight, paint);

				canvas.drawText(list.get(index), 0, 3 * lineHeight, paint);

				canvas.drawText(list.get(0), 0, 4 * lineHeight, paint);

				canvas.drawText(list.get(1), 0, 5 * lineHeight, paint);

			}

			super.onDraw(canvas);

			// Advancing here means any extra invalidate skips a line. The index wraps to 0 at the
			// list size, or past it after setList gave a shorter list.
			index++;

			if (index >= list.size()) {

				index = 0;

			}

		}

	}

}
