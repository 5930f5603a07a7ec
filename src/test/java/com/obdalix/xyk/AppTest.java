/*
 * Shared base of the Robolectric job tests. Before each test it starts the stub back end, puts it
 * back on its seed data and places the device at a fixed spot. After each test it closes every
 * screen and restores the network. All HTTP goes to the stub through the proxy port system
 * property, and offline(true) points that property elsewhere. The helpers open screens through
 * Device, poll a condition with Device.idleUntil (turning a timeout into a failure), drive views,
 * send JPush broadcasts and read back the next screen the app asked Android to start.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.example.agan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdalix.xyk.encrypt.DesAndBase64;

import cn.jpush.android.api.JPushInterface;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Device;
import stubserver.StubServer;

/** Shared set-up of the job tests: the back-end replacement on its seed data, the device in 长沙市岳麓区. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seeded customer 张三 (id 1) and his passwords. */
	protected static final String PHONE = "13800000000", PASSWORD = "123456";

	@Before
	public void startServer() {
		// Start comes before reset, so a freshly started server and one kept from an earlier test
		// both begin on the same seed rows, and no test sees another's orders or cars.
		StubServer.start();
		StubServer.reset();
		// The province, city and district are what location-based lists filter on. The voucher
		// test, for one, expects only this city's vouchers.
		Device.setLocation(28.2280, 112.9420, "湖南省", "长沙市", "岳麓区");
	}

	@After
	public void closeScreens() {
		// Screens are closed before the network comes back, so a test that went offline never
		// leaves the next test's requests pointed at the dead port.
		Device.closeAll();
		offline(false);
	}

	/** The network gone (true) or back (false): requests then go to a port where nothing listens. */
	protected static void offline(boolean gone) {
		// Going back online writes the stub's port again rather than clearing the property, so
		// requests keep reaching the stub.
		System.setProperty("http.proxyPort", gone ? "1" : String.valueOf(StubServer.port()));
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What LoginActivity keeps after a successful login of the seeded customer. */
	protected static void signIn() {
		// Each value is stored through DesAndBase64 in the encrypted form the app reads back.
		// commit() is synchronous, so the values are on disk before the next screen opens and
		// reads them.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userName", DesAndBase64.encrypt(PHONE))
				.putString("passWord", DesAndBase64.encrypt(PASSWORD))
				.putString("customId", DesAndBase64.encrypt("1")).commit();
	}

	/** What the home screen has done before the screens opened from it: the image loader set up. */
	protected static void pastHome() {
		// Screens that show pictures through ImageLoader need the singleton initialised first. A
		// test that opens such a screen directly calls this in place of the home screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app()));
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		// Opens the screen with a bare intent, so no extras are set.
		return Device.open(cls, new Intent(app(), cls));
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass replaces any component already in the intent. An intent captured from
		// nextStarted can therefore be opened as the given class with its extras intact.
		return Device.open(cls, intent.setClass(app(), cls));
	}

	/** Idles until cond holds; fails after 10 s. */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// idleUntil returns false when 10000 ms pass without cond holding. The description is put
		// in the error so a timeout shows which wait failed.
		if (!Device.idleUntil(cond, 10000)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Turns the carousel on slide by slide until every slide has shown its own ad, told by its colour. */
	protected static void waitForEverySlide(String ad, final ViewPager pager, final int[] colours) throws Exception {
		// One flag per slide. Pages are folded by page % 4, so the pager can run past four pages
		// and page 5 still counts as slide 1.
		final boolean[] seen = new boolean[4];
		waitFor("every slide showing its " + ad, new Callable<Boolean>() {
			public Boolean call() {
				int page = pager.getCurrentItem();
				ImageView iv = (ImageView) pager.findViewWithTag(page);
				if (iv.getDrawable() instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
					// The mask drops alpha and the low four bits of each channel, so small
					// decoding or scaling shifts still match. For example, a pixel of 0xff1373d4
					// masks to 0x1070d0, as does 0xff1070d0. The colours passed in must therefore
					// be given already masked.
					if ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf0f0f0) == colours[page % 4]) {
						seen[page % 4] = true;
						// The pager only moves on after the current slide has matched. A slide
						// whose picture has not loaded yet keeps being polled until it does.
						pager.setCurrentItem(page + 1);
					}
				}
				return seen[0] && seen[1] && seen[2] && seen[3];
			}
		});
	}

	/** Fails if the carousel turns within 4 s, once what was already sent to it has been handled. */
	protected static void assertStill(final ViewPager pager) throws Exception {
		// Runs any message already posted to the main looper first, such as a pending turn, so the
		// starting page is the settled one.
		shadowOf(Looper.getMainLooper()).idle();
		final int page = pager.getCurrentItem();
		// idleUntil returns true as soon as the page differs from the one captured, which turns
		// any turn within 4000 ms into a failure.
		assertFalse("the carousel turned", Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != page;
			}
		}, 4000));
	}

	/** Waits until the screen's map is centred on what it shows. */
	protected static void waitForMap(Activity a) throws Exception {
		final BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		waitFor("the map centred", new Callable<Boolean>() {
			public Boolean call() {
				// The map's private mapStatus field stays null until a status has been applied, so
				// non-null means the screen has centred it.
				return ReflectionHelpers.getField(map, "mapStatus") != null;
			}
		});
	}

	/** Fails unless the closed screen's location clients (fields named) are stopped and its map released. */
	protected static void assertReleased(Activity a, String... clients) {
		for (String c : clients) {
			// Each named field must hold a LocationClient. A client still started after the screen
			// closed fails here, with the field name in the message.
			assertFalse(c + " still locating", ReflectionHelpers.<LocationClient>getField(a, c).isStarted());
		}
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// Both must hold: no overlays left on the map and its mapStatus cleared.
		assertTrue("the map still held", ReflectionHelpers.<List<?>>getField(map, "overlays").isEmpty()
				&& ReflectionHelpers.getField(map, "mapStatus") == null);
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared. If an earlier step showed the same text, this
				// passes at once, which is why some tests call ShadowToast.reset first.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String text(Activity a, int id) {
		// The view must exist and be a TextView, or this throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		// performClick runs the click listener synchronously on the calling thread.
		a.findViewById(id).performClick();
	}

	/** A JPush custom message as the push service hands it to the app: a store's answer, or only its type. */
	protected static void push(String message) throws Exception {
		// A bare message type such as "2" is wrapped as {"message":"2"}. Anything starting with
		// "{" is taken to be a full JSON answer and passed on unchanged.
		if (!message.startsWith("{")) {
			message = new JSONObject().put("message", message).toString();
		}
		// The message goes both as EXTRA_MESSAGE and wrapped under "msg" in EXTRA_EXTRA, so a
		// receiver reading either extra gets the same JSON.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("msg", message).toString()));
	}

	/** The next screen the app asked Android to open, or null. */
	protected static Intent nextStarted() throws Exception {
		// Waits up to 10000 ms for a start request to be recorded.
		return Device.nextStarted(10000);
	}

	protected static String nextScreen() throws Exception {
		Intent i = nextStarted();
		// Reduces the started intent to its target class name, or null when nothing was started in
		// time.
		return i == null ? null : i.getComponent().getClassName();
	}

	protected static Dialog latestDialog() {
		// This can be a dialog left over from an earlier step, so callers check isShowing or look
		// for a view of their own.
		return ShadowDialog.getLatestDialog();
	}

	protected static boolean finished(Activity a) {
		// isFinishing is true once finish() has been called, even before the screen is destroyed.
		return a.isFinishing();
	}
}
