/*
 * Drives the Robolectric device. setLocation feeds a GPS fix to the shadow LocationManager, and
 * idleUntil advances the main looper in 50 ms steps while also sleeping real time. open builds the
 * screens that nextStarted reports and remembers each controller, so that closeAll can pause, stop
 * and destroy them all. savePicture renders the window to a PNG.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device under Robolectric, the app's host here: its location, the passing of time on the main thread,
 * the screens Android would open, and pictures of the screen. Used by the start command and the tests.
 */
public final class Device {
	private Device() {
	}

	/** Sets the device's GPS position, with the address parts in the Location's extras. */
	public static void setLocation(double lat, double lng, String province, String city, String district) {
		Context ctx = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("province", province);
		extras.putString("city", city);
		extras.putString("district", district);
		l.setExtras(extras);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Lets time pass on the main thread (and real time for the app's threads) until cond holds or ms pass. */
	public static boolean idleUntil(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** The next screen the app asked Android to open, waiting up to ms for it; null if none. */
	public static Intent nextStarted(long ms) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		}, ms);
		return next[0];
	}

	/** Opens the screen an intent names, as Android would (a screen that finishes in onCreate goes no further). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		opened.add(c);
		if (!c.get().isFinishing()) {
			c.start().postCreate(null).resume().visible();
		}
		return c.get();
	}

	/** The screens opened so far, and their closing: their threads (the home carousel's) stop with them. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	public static void closeAll() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop();
			} catch (Throwable e) {
				// a screen that never started
			}
			try {
				c.destroy();
			} catch (Throwable e) {
				// a screen that is already gone
			}
		}
		opened.clear();
	}

	/** Draws the screen into a PNG file. */
	public static void savePicture(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
