/*
 * Plays a GIF through android.graphics.Movie. The GIF comes from the gif attribute or from
 * setMovieResource. onMeasure sizes the view to the movie plus padding. onLayout works out a
 * uniform scale and offsets that fit the movie inside the padding and centre it. Each onDraw picks
 * the frame from the time elapsed since mMovieStart, wrapped by the movie duration, and
 * invalidates again so the animation keeps running. A start time of 0 means "not started yet", and
 * the paused flag freezes the frame at mCurrentAnimationTime.
 */
package com.obdalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.example.agan.R;

/**
 * @ClassName: GifView。
 * @Description: 播放GIF动画的控件，通过android.graphics.Movie逐帧绘制
 */
public class GifView extends View {
	/** GIF没有时长信息时，一次循环的默认时长(毫秒) */
	private static final int DEFAULT_MOVIE_DURATION = 1000;
	/**
	 * Null when no GIF has been set; measuring then falls back to View's default and drawing does
	 * nothing.
	 */
	private Movie mMovie;
	/** 动画开始的时间点 */
	private long mMovieStart = 0;
	/** 当前显示的帧在动画中的时间(毫秒) */
	private int mCurrentAnimationTime = 0;
	/**
	 * While paused, onDraw keeps showing mCurrentAnimationTime and stops scheduling new frames.
	 */
	private boolean mPaused = false;
	/**
	 * These three values are set in onLayout and applied in onDraw; until a layout with a valid
	 * movie happens, they draw the movie unscaled at the top-left.
	 */
	private float mScale = 1f;
	private float mLeft = 0f;
	private float mTop = 0f;

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie只能在软件绘制的画布上绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GifView, defStyle, R.style.Widget_GifView);
		// -1 marks a missing gif attribute, so no movie is decoded.
		int movieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		// The TypedArray is shared and must be recycled after its values have been read.
		array.recycle();
		if (movieResourceId != -1) {
			mMovie = Movie.decodeStream(getResources().openRawResource(
					movieResourceId));
		}
	}

	/**
	 * 设置要播放的GIF资源，从头开始播放
	 */
	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// Resetting the start to 0 makes the next unpaused draw restart the loop from the first
		// frame.
		mMovieStart = 0;
		// The new movie may have a different size, so the view is measured again.
		requestLayout();
		invalidate();
	}

	/**
	 * 跳到动画中的某一时间(毫秒)，播放时从该时间继续
	 */
	public void setMovieTime(int time) {
		mCurrentAnimationTime = time;
		// Moving the start time back by the given time makes the next unpaused draw compute
		// exactly that elapsed time. Example: time 300 puts the start 300 ms before now.
		mMovieStart = SystemClock.uptimeMillis() - time;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize uses the movie size plus padding unless the measure spec forces a smaller or
		// an exact size.
		int width = resolveSize(mMovie.width() + getPaddingLeft()
				+ getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(mMovie.height() + getPaddingTop()
				+ getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
			// 等比缩放到控件内，居中显示
			float availableWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			float availableHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			// The smaller ratio keeps the whole movie visible. Example: a 300×200 view with no
			// padding and a 100×100 movie gives scale 2, left 50 and top 0.
			mScale = Math.min(availableWidth / mMovie.width(), availableHeight
					/ mMovie.height());
			mLeft = getPaddingLeft()
					+ (availableWidth - mMovie.width() * mScale) / 2f;
			mTop = getPaddingTop()
					+ (availableHeight - mMovie.height() * mScale) / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			// Zero is the not-started mark, so the first unpaused draw anchors the loop to the
			// current time.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			if (duration <= 0) {
				// Some GIFs report a duration of 0; without this fallback the modulo below would
				// divide by zero.
				duration = DEFAULT_MOVIE_DURATION;
			}
			// Elapsed time wraps around the duration. Example: 2500 ms elapsed on a 1000 ms movie
			// shows the frame at 500 ms.
			mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
		}
		// In the paused case this reuses the last computed or explicitly set time.
		mMovie.setTime(mCurrentAnimationTime);
		// Translation and scaling are applied inside save and restore so they do not leak into
		// other drawing on the canvas.
		canvas.save();
		canvas.translate(mLeft, mTop);
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (!mPaused) {
			// 控件可见时继续绘制下一帧
			invalidate();
		}
	}
}
