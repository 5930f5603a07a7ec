/*
 * Drives the points lottery screen against the stub server and checks each spin from two sides.
 * Each test signs in and opens LuckyActivity through openShowing, which also stores the wheel view
 * in the shared wheel field and waits until the balance sentence shows the expected points. A spin
 * is started by clicking the wheel. Its result is then compared with the server's customer record,
 * read through customer, and with the wheel's private rotation field, read by reflection through
 * angle.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.agan.R;
import com.obdalix.view.Circleview;
import com.obdalix.view.LyricView;
import com.obdalix.xyk.activity.LuckyActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Device;
import stubserver.StubServer;

/** The points lottery: the wheel, the winners ticker, a spin for 10 points. */
public class LuckyTest extends AppTest {
	/**
	 * Set by openShowing and read by angle and releaseTheWheel. It stays null in a test that never
	 * opens the screen, which is why the After hook checks it.
	 */
	private Circleview wheel;

	/** The wheel's thread spins without pause while the wheel stands: let it turn (it sleeps then) when the test ends. */
	@After
	public void releaseTheWheel() {
		if (wheel != null) {
			wheel.setStopRoter(false);
		}
	}

	private LuckyActivity openShowing(final int points) throws Exception {
		final LuckyActivity a = open(LuckyActivity.class);
		// The wheel is taken as the second child of the lottery frame, so this cast depends on the
		// layout's child order.
		wheel = (Circleview) ((FrameLayout) a.findViewById(R.id.lottery)).getChildAt(1);
		waitFor("the points", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the exact sentence confirms that the profile has loaded and pins the
				// starting balance, such as 500 for customer 1 or 5 for customer 3.
				return text(a, R.id.score).equals("亲，您还有" + points + "积分哦！");
			}
		});
		return a;
	}

	private static JSONObject customer(int id) throws Exception {
		JSONArray all = new JSONObject(StubServer.dump()).getJSONArray("customers");
		// Ids start at 1 and the dumped array starts at 0, so id 1 reads element 0; this relies on
		// the customers being stored in id order with no gaps.
		return all.getJSONObject(id - 1);
	}

	@Test
	public void aSpinCostsTenPointsAndStopsOnTheSlotTheServerDraws() throws Exception {
		signIn();
		final LuckyActivity a = openShowing(500);
		waitFor("the wheel and the winners", new Callable<Boolean>() {
			public Boolean call() {
				LyricView ticker = (LyricView) a.findViewById(R.id.lyricView);
				return ((ImageView) a.findViewById(R.id.zhuanpan)).getDrawable() instanceof BitmapDrawable
						&& ticker.getList() != null && ticker.getList().contains("用户138****5678获得50积分");
			}
		});
		wheel.performClick();
		waitFor("the wheel to stop", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wheel also reports stopped before the click, so a positive angle is what
				// marks a spin that has actually turned and finished.
				return wheel.isStopRoter() && angle() > 0;
			}
		});
		JSONObject me = customer(1);
		int won = me.getInt("cj");
		// A spin costs 10 and the prize is added, so from 500 a 20-point win leaves 510, and xf
		// records the 10 spent.
		assertEquals(490 + won, me.getInt("integral"));
		assertEquals(10, me.getInt("xf"));
		assertEquals("亲，您还有" + (490 + won) + "积分哦！", text(a, R.id.score));
		// slots 1-6 (谢谢参与, 5, 10, 20, 50, 100 points) sit at 180, 240, 300, 0, 60 and 120 degrees
		int[] prizes = { 0, 5, 10, 20, 50, 100 };
		int slot = 0;
		// Finds the prize's slot index; a payout missing from the table runs past the array's end
		// and fails the test.
		while (prizes[slot] != won) {
			slot++;
		}
		// Slot index i sits at 180 + 60*i degrees. A 50-point win is index 4, which expects 420,
		// or 60 after the remainder. Math.abs and the smaller of off and 360 - off fold negative
		// or wrapped differences, and the wheel must stop within 30 degrees, which is half a slot.
		float off = Math.abs((angle() - (180 + 60 * slot)) % 360);
		assertTrue("stopped at " + angle() + " for slot " + (slot + 1), Math.min(off, 360 - off) < 30);
		if (won > 0) {
			waitFor("the prize dialog", new Callable<Boolean>() {
				public Boolean call() {
					Dialog d = latestDialog();
					return d != null && d.isShowing();
				}
			});
		} else {
			assertNull(latestDialog());
		}
		// the points are given away meanwhile: the server refuses the next spin, which neither turns nor pays
		assertTrue(MineConnection.give("2", String.valueOf(490 + won), app()));
		wheel.performClick();
		waitForToast("网络异常");
		// Joining the activity's thread2 waits for the refused spin's worker to end, so the wheel
		// state and the balance checked next are final.
		ReflectionHelpers.<Thread>getField(a, "thread2").join();
		assertTrue(wheel.isStopRoter());
		assertEquals(0, customer(1).getInt("integral"));
	}

	@Test
	public void leavingDuringASpinStopsTheWheel() throws Exception {
		signIn();
		LuckyActivity a = openShowing(500);
		wheel.performClick();
		waitFor("the wheel to turn", new Callable<Boolean>() {
			public Boolean call() {
				return !wheel.isStopRoter();
			}
		});
		click(a, R.id.titilebar_left);
		Device.closeAll();
		// The first pause lets any step already in progress finish before the baseline reading is
		// taken.
		Thread.sleep(200);
		float left = angle();
		Thread.sleep(300);
		// Two readings 300 ms apart must be exactly equal, which shows that nothing advances the
		// angle after the screens close.
		assertEquals(left, angle(), 0);
	}

	private float angle() throws Exception {
		// The field is private, so reflection is the only way to read the wheel's current
		// rotation.
		Field f = Circleview.class.getDeclaredField("Angel");
		f.setAccessible(true);
		return f.getFloat(wheel);
	}

	@Test
	public void tooFewPointsCannotSpin() throws Exception {
		signIn();
		// Storing an encrypted 3 as customId makes the screen load customer 3, who holds 5 points,
		// fewer than the 10 a spin costs.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("customId", DesAndBase64.encrypt("3")).commit();
		openShowing(5);
		wheel.performClick();
		waitForToast("您的积分不够了哦~亲");
		assertTrue(wheel.isStopRoter());
		// The refused spin leaves the server balance untouched.
		assertEquals(5, customer(3).getInt("integral"));
	}
}
