/*
 * Shows toasts, either always short or chosen from a length in milliseconds.
 */
package com.obdalix.xyk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @ClassName: ToastUtil
 * @Description: 弹出提示信息
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param duration
	 *            显示时长（毫秒），小于2500为短提示，否则为长提示
	 */
	public static void show(Context context, String msg, int duration) {
		// Toast supports only two lengths, so 3000 becomes LENGTH_LONG and 2000 becomes
		// LENGTH_SHORT.
		Toast.makeText(context, msg,
				duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
				.show();
	}
}
