/*
 * Loads server pictures by relative path off the main thread and caches them in memory for each
 * instance. loadImage returns a cached Drawable at once. On a miss it returns null and starts a
 * thread that fetches and caches the image, then posts the result to the main looper, where the
 * caller's ImageCallback receives it with the id that was passed in.
 */
package com.obdalix.xyk.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdalix.xyk.net.ConectionURL;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: AsyncImageTask
 * @Description: 异步加载服务器图片，加载完成后在主线程回调
 */
public class AsyncImageTask {

	private Map<String, Drawable> imageCache = Collections
			.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * 已加载过的图片直接返回，否则返回null并在后台加载
	 * 
	 * @param id
	 *            回调时原样返回的标识
	 * @param imagePath
	 *            图片相对路径
	 */
	public Drawable loadImage(final int id, final String imagePath,
			final ImageCallback callback) {
		Drawable cached = imageCache.get(imagePath);
		if (cached != null) {
			return cached;
		}
		// The handler is bound to the main looper, so callbacks run on the UI thread whichever
		// thread called loadImage.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				callback.imageLoaded((Drawable) msg.obj, id);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(ConectionURL.HTTP
						+ ConectionURL.urlPic + imagePath);
				// Failed loads are not cached, so a later call retries; the callback still runs,
				// with a null image.
				if (drawable != null) {
					imageCache.put(imagePath, drawable);
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		void imageLoaded(Drawable image, int id);
	}
}
