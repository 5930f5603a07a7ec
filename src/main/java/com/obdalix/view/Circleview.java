/*
 * Draws a pointer bitmap rotated by an angle that a background thread advances every 50 ms. The
 * thread starts in the constructor and turns the pointer only while the stop flag is false. It
 * turns forever if no target is set, or until the angle reaches a target set by setStopPlace. The
 * caller must both set a place and call setStopRoter(false) to start a spin toward that place.
 */
package com.obdalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.example.agan.R;

public class Circleview extends ImageView implements Runnable {
	private Bitmap mHourBitmap;
	private boolean bInitComplete = false;
	/**
	 * Written by UI-side callers and read by the rotation thread; volatile makes each change
	 * visible to that thread.
	 */
	private volatile boolean stopRoter;
	/**
	 * Accumulated angle in degrees, never wrapped; getCurrentRoter reduces it to 0–360.
	 */
	float Angel = 0;
	Matrix matx = new Matrix(); // 实例化矩阵 //
	/**
	 * Target angle for the thread; 0 means no target, so the pointer keeps turning.
	 */
	float maxAngel = 0;
	private Thread t;

	public Circleview(Context context) {
		super(context);
		stopRoter = true;
		init();
		t = new Thread(this);
		// 启动线程
		t.start();
	}

	// 视图移除（界面关闭）时停下转盘并结束线程
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setStopRoter(true);
		// The interrupt ends run either through its isInterrupted loop test or through the
		// InterruptedException thrown from sleep.
		t.interrupt();
	}

	// 初始化

	public void init() {

		mHourBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_zhizhen); // 传入图片指针
		bInitComplete = true; // 初始化完成

	}

	public void setRotate_degree(float rotate_degree) {
		// 所画图像绕着中心点转

		Angel = rotate_degree;

	}

	// 绘画实现 //

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		matx.reset(); // 矩阵初始化 //

		canvas.drawColor(Color.TRANSPARENT);

		if (bInitComplete) {
			Paint localPaint = new Paint();

			// 抗锯齿

			localPaint.setAntiAlias(true);

			localPaint.setFilterBitmap(true);

			// 平移设置

			matx.setTranslate((DensityUtil.dip2px(getContext(), 300) / 2)
					- (mHourBitmap.getWidth() / 2),
					(DensityUtil.dip2px(getContext(), 300) / 2)
							- mHourBitmap.getHeight()
							+ DensityUtil.dip2px(getContext(), 40));

			// 设置矩阵

			matx.preRotate(Angel, mHourBitmap.getWidth() / 2,
					mHourBitmap.getHeight() * 2 / 3);

			// The translate puts the bitmap's horizontal centre on the middle of a 300dp square
			// and its bottom 40dp below that middle. preRotate turns it about the point at half
			// its width and two-thirds of its height in bitmap coordinates. For example, if dip2px
			// gives 600 for 300 and 80 for 40, a 60x90 bitmap sits at (270, 290).
			canvas.drawBitmap(mHourBitmap, matx, localPaint);

		}

	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {// 让表一直转下去，直到视图移除

			try {
				if (!isStopRoter()) {
					// Steps shrink near the target: 45° while 540° or more remain, 25° below 540°,
					// and 10° below 360°.
					if (maxAngel==0 || Angel < maxAngel) {
						// 离目标角度越远转得越快

						if(maxAngel-Angel<360)
							setRotate_degree(Angel = Angel + 10);
						else if(maxAngel-Angel<540)
							setRotate_degree(Angel = Angel + 25);
						else 
							setRotate_degree(Angel = Angel + 45);

						// postInvalidate is used because this runs off the UI thread.
						postInvalidate();

						Thread.sleep(50);

					} else {

						// 停止
						setStopRoter(true);
						// Clearing the target means a restart without a new setStopPlace spins
						// freely.
						maxAngel=0;
					}
				}

			} catch (InterruptedException e) {

				e.printStackTrace();
				// Catching the exception clears the interrupted flag, so the thread must return
				// here rather than rely on the loop test.
				return;

			}

		}

	}

	public void setStopPlace(final int place) {
		getRoterByPlace(place);
	}

	void getRoterByPlace(int place) {
		float roter = getRoteCenter(place);
		float currentRoter = getCurrentRoter();
		float difRoter = currentRoter - roter;
		// The target is the current angle plus 1080, corrected so that it lands on the place's
		// angle mod 360. For example, Angel 400 with place 2 (240°) gives current 40, dif -200 and
		// a target of 1680, and 1680 mod 360 = 240.
		maxAngel = Angel + 720 + 360 - difRoter;
	}

	/**
	 * Places 1–6 map to 60° steps; any other place gives 0, the same as place 4.
	 */
	float getRoteCenter(int place) {
		float roter=0;
		switch (place) {
		case 1:
			roter = 180;
			break;
		case 2:
			roter = 240;
			break;
		case 3:
			roter = 300;
			break;
		case 4:
			roter = 0;
			break;
		case 5:
			roter = 60;
			break;
		case 6:
			roter = 120;
			break;
		default:
			break;
		}
		return roter;

	}

	float getCurrentRoter() {
		// The cast binds to Angel before the division, so this is integer truncation. For example,
		// 765 gives current 2 and r = 45.
		int current = (int) Angel / 360;
		float r = current == 0 ? Angel : Angel - current * 360;
		return r;
	}

	public boolean isStopRoter() {
		return stopRoter;
	}

	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
	}

}
