/*
 * Shakes for red envelopes on ShakeRedEnvelopActivity by sending accelerometer events through
 * Robolectric's sensor manager. It checks the envelope dialog, the contribution counter and the
 * stub server's myreds and customers tables. Customer 1 is the default user, with 500 points and
 * contribution 3; signInAsWangWu switches to customer 3, whose contribution is 0.
 * Device.setLocation chooses the region whose pool is drawn from. The history test opens the
 * sliding drawer and pages its month-grouped list with onLoadingMore and onDownPullRefresh.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.example.agan.R;
import com.obdalix.xyk.activity.ShakeRedEnvelopActivity;
import com.obdalix.xyk.encrypt.DesAndBase64;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Device;
import stubserver.StubServer;

/** Shaking for a red envelope of the region, and the history of the envelopes won. */
public class RedEnvelopeTest extends AppTest {
	/**
	 * The fixed text that follows the number in the contribution view.
	 */
	private static final String GXD = "\n贡献度为0不能摇红包\n通过平台洗车可以增加贡献度哦~";
	private Sensor accelerometer;

	@Before
	public void phoneHasAnAccelerometer() {
		// A sensor is registered before each test, so the activity finds an accelerometer when it
		// starts listening.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
	}

	private static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	private void shake() {
		// One reading with large x and y and z near gravity is delivered to every registered
		// listener.
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 18f, 16f, 9.8f }).build());
	}

	/** Signs in as the seeded customer 3 (王五): no contribution left, 5 points, ten envelopes won before. */
	private static void signInAsWangWu() {
		signIn();
		// The stored customId becomes the encrypted "3", so later requests are made for that
		// customer.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("customId", DesAndBase64.encrypt("3")).commit();
	}

	private static JSONObject customer(JSONObject db, int id) throws Exception {
		JSONArray all = db.getJSONArray("customers");
		for (int i = 0; i < all.length(); i++) {
			// Customers are matched by id, not position, and null is returned when none has it.
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Opens the screen and waits until it shows the contribution it read from the server. */
	private static ShakeRedEnvelopActivity openShowing(final int gxd) throws Exception {
		final ShakeRedEnvelopActivity a = open(ShakeRedEnvelopActivity.class);
		waitFor("the contribution", new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the number is read from the server after the screen opens.
				return text(a, R.id.gxd).equals("当前贡献度" + gxd + GXD);
			}
		});
		return a;
	}

	@Test
	public void shakeDrawsAnEnvelopeOfTheRegionAndCreditsItsPoints() throws Exception {
		signIn();
		ShakeRedEnvelopActivity a = openShowing(3);
		// A dialog present before any shake would make the following checks meaningless.
		assertNull("no envelope before a shake", latestDialog());
		// one shake is several sensor events: it draws one envelope
		shake();
		shake();
		waitFor("the envelope", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing();
			}
		});
		final Dialog envelope = latestDialog();
		final View box = envelope.findViewById(android.R.id.content);
		JSONObject db = new JSONObject(StubServer.dump());
		JSONArray reds = db.getJSONArray("myreds");
		// The last row of myreds is the envelope just drawn.
		JSONObject won = reds.getJSONObject(reds.length() - 1);
		assertEquals(1, won.getInt("customerId"));
		int points = won.getInt("integral");
		JSONObject me = customer(db, 1);
		// The envelope's points are added to the 500 seeded ones.
		assertEquals(500 + points, me.getInt("integral"));
		// One draw spends one unit of contribution: 3 becomes 2, and the screen shows it too.
		assertEquals(2, me.getInt("gxd"));
		assertEquals("当前贡献度2" + GXD, text(a, R.id.gxd));
		// The store name is shown after a dash, and the advert text is shown below it.
		assertEquals("——" + won.getString("storeName"), text(box, R.id.name));
		assertEquals(won.getString("content"), text(box, R.id.adv));
		// the score shows when the countdown over the coins ends, and sharing goes to WeChat
		waitFor("the end of the countdown", new Callable<Boolean>() {
			public Boolean call() {
				return text(box, R.id.btn_share).equals("运气太好，炫耀一下！");
			}
		});
		assertEquals(View.VISIBLE, box.findViewById(R.id.score).getVisibility());
		assertEquals(View.GONE, box.findViewById(R.id.jinbi).getVisibility());
		// The score is shown as a double, so 5 points read "5.0分".
		assertEquals((double) points + "分", text(box, R.id.score));
		box.findViewById(R.id.btn_share).performClick();
		box.findViewById(R.id.dismiss).performClick();
		// Closing the envelope confirms the credit with a toast.
		waitForToast("红包已到账");
		assertFalse(envelope.isShowing());
		// the title's share icon offers the promotion to other apps
		click(a, R.id.titlebar_image_right);
		Intent chooser = nextStarted();
		// Sharing wraps an ACTION_SEND intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void aRegionWhosePoolIsEmptyHasNoEnvelopeLeft() throws Exception {
		// 株洲市's envelopes have all been drawn
		Device.setLocation(27.8270, 113.1330, "湖南省", "株洲市", "天元区");
		signIn();
		openShowing(3);
		shake();
		waitForToast("本轮红包已发完了，下次再来吧~");
		assertNull(latestDialog());
		// No envelope was drawn, so the contribution stays at 3.
		assertEquals(3, customer(new JSONObject(StubServer.dump()), 1).getInt("gxd"));
	}

	@Test
	public void noContributionLeftGetsNoEnvelope() throws Exception {
		signInAsWangWu();
		openShowing(0);
		shake();
		waitForToast("很抱歉，没有摇到红包");
		assertNull(latestDialog());
		// With no contribution nothing is drawn, and the 5 points stay.
		assertEquals(5, customer(new JSONObject(StubServer.dump()), 3).getInt("integral"));
	}

	/** Each row's month header, "" where the row has none. */
	private static List<String> months(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only data rows are walked: header and footer views are skipped at both ends.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Rows are built with a null convertView, so each row's header state comes from its
			// own data.
			View row = list.getAdapter().getView(i, null, list);
			// A hidden month view counts as "", so the list reads as one label per group start.
			out.add(row.findViewById(R.id.month).getVisibility() == View.VISIBLE ? text(row, R.id.month) : "");
		}
		return out;
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " envelopes", new Callable<Boolean>() {
			public Boolean call() {
				// Only data rows are counted, so a loading footer does not change n.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	@Test
	public void historyIsGroupedByMonthNewestFirstAndPaged() throws Exception {
		signInAsWangWu();
		final ShakeRedEnvelopActivity a = open(ShakeRedEnvelopActivity.class);
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.record_for_envelope);
		ListView list = (ListView) a.findViewById(R.id.month_list);
		drawer.open();
		// The first page holds 9 of the 10 envelopes.
		waitForRows(list, 9);
		// The count and the total cover all 10 envelopes, not just the page loaded.
		assertEquals("摇到10个，共", text(a, R.id.packet_number));
		assertEquals("50.0分", text(a, R.id.total_score));
		// Only the first row of each month shows the month; the rest show "".
		assertEquals("[3月, , , 2月, , , 1月, , ]", months(list).toString());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("阿甘洗车岳麓店", text(first, R.id.store_name));
		assertEquals("03-20 18:00", text(first, R.id.time));
		assertEquals("5.0分", text(first, R.id.score));
		// scrolling to the bottom loads the next page
		a.onLoadingMore();
		waitForRows(list, 10);
		// The tenth row comes from an earlier year, so its header carries the year as well.
		assertEquals("2023年12月", months(list).get(9));
		a.onLoadingMore();
		// A load after the last row only raises a toast.
		waitForToast("已是最后一条");
		// opening the drawer again, or pulling to refresh, starts again from the newest page
		drawer.close();
		drawer.open();
		// the rows change on the main thread, with the list's notice, not under the list in the loading thread
		ReflectionHelpers.<Thread>getField(a, "thread2").join();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Reopening resets the list to the first 9 rows.
		waitForRows(list, 9);
		a.onLoadingMore();
		waitForRows(list, 10);
		a.onDownPullRefresh();
		waitForRows(list, 9);
		// After the refresh the newest month leads again.
		assertEquals("3月", months(list).get(0));
	}
}
