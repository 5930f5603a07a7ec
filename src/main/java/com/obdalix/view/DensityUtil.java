/*
 * Converts dp values to pixels using the screen density of the given context.
 */
package com.obdalix.view;

import android.content.Context;

/**
 * @ClassName: DensityUtil。
 * @Description: 屏幕密度换算工具类
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率把dp换算成px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 11dp at density 1.5
		// gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
