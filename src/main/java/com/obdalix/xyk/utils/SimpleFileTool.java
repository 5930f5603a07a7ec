/*
 * Reports whether external storage is mounted with read and write access, meaning its state is
 * MEDIA_MOUNTED.
 */
package com.obdalix.xyk.utils;

import android.os.Environment;

/**
 * @ClassName: SimpleFileTool
 * @Description: 文件工具类
 */
public class SimpleFileTool {

	/**
	 * 是否有可用的SD卡
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
