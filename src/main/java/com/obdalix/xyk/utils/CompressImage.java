/*
 * Scales a bitmap to a given target width and height using a matrix.
 */
package com.obdalix.xyk.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * @ClassName: CompressImage
 * @Description: 按指定宽高缩放图片
 */
public class CompressImage {

	public static Bitmap zoomImage(Bitmap bitmap, double newWidth,
			double newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale separately, so resizing 200x100 to 100x100 gives factors 0.5 and
		// 1 and changes the aspect ratio.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
