/*
 * Converts between Bitmap and byte arrays, with PNG encoding one way and BitmapFactory decoding
 * the other; each direction returns null for empty input.
 */
package com.obdalix.xyk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * @ClassName: ConvertBitmapAndByteArray
 * @Description: 图片与字节数组相互转换
 */
public class ConvertBitmapAndByteArray {

	/**
	 * 图片转为PNG字节数组，图片为空时返回null
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * 字节数组转为图片，数组为空时返回null
	 */
	public static Bitmap getBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// Bytes that do not decode as an image also give null.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
