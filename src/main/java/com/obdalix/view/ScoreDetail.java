/*
 * Draws three labelled horizontal score bars, one each for the technology, attitude and
 * environment values, in rows at one sixth, one half and five sixths of the view's height. Callers
 * set the scores through the setters, and the next onDraw reads them. The setters do not call
 * invalidate, so a redraw must be requested separately. init builds the paints once from both
 * constructors, and every draw reuses them. The comparison flags and gaps are only stored and
 * returned by their accessors.
 */
package com.obdalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Custom view drawing the technology, attitude and environment scores as bars.
 */

public class ScoreDetail extends View {

	/**
	 * Label and score text use name_paint; each bar is a light background rectangle with a darker
	 * filled rectangle drawn over it.
	 */
	private Paint name_paint, light_blue_paint, deep_blue_paint, detail_paint;

	private Paint paint;

	/* Scores */
	private double technology, attitude, environment;

	/* Comparison flags */
	private boolean higher_tech, higher_att, higher_env;
	/* Gaps */
	private double gap_tech, gap_att, gap_env;

	public ScoreDetail(Context context) {
		super(context);
		init();
	}

	public ScoreDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initializes the paints.
	 * */
	public void init() {
		/* Label paint */
		name_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		name_paint.setStyle(Paint.Style.FILL);
		name_paint.setTextAlign(Paint.Align.LEFT);
		name_paint.setColor(Color.rgb(0, 0, 0));
		// Text size is in pixels, and label widths measured with this paint decide where every bar
		// starts.
		name_paint.setTextSize(25f);

		/* Bar background paint */
		light_blue_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		light_blue_paint.setStyle(Paint.Style.FILL);
		light_blue_paint.setTextAlign(Paint.Align.CENTER);
		light_blue_paint.setColor(Color.rgb(205, 235, 246));

		deep_blue_paint = new Paint(Paint.ANTI_ALIAS_FLAG); // bar fill
		deep_blue_paint.setStyle(Paint.Style.FILL);
		deep_blue_paint.setTextAlign(Paint.Align.CENTER);
		deep_blue_paint.setColor(Color.rgb(77, 182, 230));

		detail_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		detail_paint.setStyle(Paint.Style.FILL);
		detail_paint.setTextAlign(Paint.Align.LEFT);
		detail_paint.setColor(Color.rgb(96, 99, 102));
		detail_paint.setTextSize(22f);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Each row repeats the same steps at a different baseline. The label goes at x 15, and a
	 * background bar starts 38 px past the measured label width and is half the view wide. The
	 * fill starts at the same point and is score / 10 of the full width long. The score text goes
	 * 20 px past the background's end. Height arithmetic is integer, so with a height of 300 the
	 * first bar spans y 35 to 55, and its label shares baseline 55.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/* Technology */
		canvas.drawText("\u6280\u672f:", 15, getHeight() / 6 + 5, name_paint);

		float mea1 = name_paint.measureText("\u6280\u672f:");
		canvas.drawRect(mea1 + 38, getHeight() / 6 - 15, getWidth() / 2
				+ (mea1 + 38), getHeight() / 6 + 5, light_blue_paint);

		// With a width of 400 and technology 3.0, the fill runs 120 px from the bar's start.
		canvas.drawRect(mea1 + 38, getHeight() / 6 - 15,
				(float) (mea1 + 38 + technology / 10d * (getWidth())),
				getHeight() / 6 + 5, deep_blue_paint);

		canvas.drawText(technology + "", mea1 + 38 + getWidth() / 2 + 20,
				getHeight() / 6 + 5, name_paint);
		name_paint.measureText(technology + "");

		/* Attitude */
		canvas.drawText("\u6001\u5ea6:", 15, getHeight() / 2 + 5, name_paint);

		float mea3 = name_paint.measureText("\u6001\u5ea6:");
		// The attitude row sits at the vertical middle; with height 300 its bar spans y 135 to
		// 155.
		canvas.drawRect(mea3 + 38, getHeight() / 2 - 15, getWidth() / 2
				+ (mea3 + 38), getHeight() / 2 + 5, light_blue_paint);

		canvas.drawRect(mea3 + 38, getHeight() / 2 - 15,
				(float) (mea3 + 38 + attitude / 10d * (getWidth())),
				getHeight() / 2 + 5, deep_blue_paint);

		canvas.drawText(attitude + "", mea3 + 38 + getWidth() / 2 + 20,
				getHeight() / 2 + 5, name_paint);
		name_paint.measureText(attitude + "");

		/* Environment */
		canvas.drawText("\u73af\u5883:", 15, getHeight() * 5 / 6 + 5, name_paint);

		float mea5 = name_paint.measureText("\u73af\u5883:");
		// Multiplying before dividing means height 305 gives a row centre of 254 rather than 250,
		// so this bar spans y 239 to 259.
		canvas.drawRect(mea5 + 38, getHeight() * 5 / 6 - 15, getWidth() / 2
				+ (mea5 + 38), getHeight() * 5 / 6 + 5, light_blue_paint);

		canvas.drawRect(mea5 + 38, getHeight() * 5 / 6 - 15,
				(float) (mea5 + 38 + environment / 10d * (getWidth())),
				getHeight() * 5 / 6 + 5, deep_blue_paint);

		canvas.drawText(environment + "", mea5 + 38 + getWidth() / 2 + 20,
				getHeight() * 5 / 6 + 5, name_paint);

		name_paint.measureText(environment + "");

		super.onDraw(canvas);
	}

	/**
	 * For wrap_content, the parent's height spec is swapped for an AT_MOST spec with a very large
	 * bound before the default measurement runs. Integer.MAX_VALUE >> 2 keeps the size within the
	 * 30 bits a MeasureSpec holds; other heights pass through unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = heightMeasureSpec;
		// Let wrap_content grow as tall as needed
		if (getLayoutParams().height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
			height = android.view.View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2,
					android.view.View.MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, height);
	}

	public double getTechnology() {
		return technology;
	}

	/**
	 * Values are not clamped; the fill length is this score / 10 of the view width.
	 */
	public void setTechnology(double technology) {
		this.technology = technology;
	}

	public double getAttitude() {
		return attitude;
	}

	public void setAttitude(double attitude) {
		this.attitude = attitude;
	}

	public double getEnvironment() {
		return environment;
	}

	public void setEnvironment(double environment) {
		this.environment = environment;
	}

	public boolean isHigher_tech() {
		return higher_tech;
	}

	public void setHigher_tech(boolean higher_tech) {
		this.higher_tech = higher_tech;
	}

	public boolean isHigher_att() {
		return higher_att;
	}

	public void setHigher_att(boolean higher_att) {
		this.higher_att = higher_att;
	}

	public boolean isHigher_env() {
		return higher_env;
	}

	public void setHigher_env(boolean higher_env) {
		this.higher_env = higher_env;
	}

	public double getGap_tech() {
		return gap_tech;
	}

	public void setGap_tech(double gap_tech) {
		this.gap_tech = gap_tech;
	}

	public double getGap_att() {
		return gap_att;
	}

	public void setGap_att(double gap_att) {
		this.gap_att = gap_att;
	}

	public double getGap_env() {
		return gap_env;
	}

	public void setGap_env(double gap_env) {
		this.gap_env = gap_env;
	}

}
