/*
 * Removes every key from the SharedPreferences it is given.
 */
package com.obdalix.xyk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: PreferenceUtils
 * @Description: SharedPreferences工具类
 */
public class PreferenceUtils {

	/**
	 * 清空保存的配置
	 */
	public static void clearPreference(Context context, SharedPreferences sp) {
		// commit writes synchronously and blocks the calling thread until the write is done.
		sp.edit().clear().commit();
	}
}
