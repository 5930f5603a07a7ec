/*
 * Rates washes and services on NotEvaluateActivity, reads submitted ratings on
 * HasEvaluateActivity, and checks the stored review and the store's recomputed score. pick() signs
 * in, waits for the three seeded rows of EvaluateActivity, taps one and returns the intent it
 * started. The tests then open that intent themselves. touch() sends a real down and up onto a
 * RatingBar, so the activity's own rating listeners run and update the labels beside each bar.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.example.agan.R;
import com.obdalix.xyk.activity.EvaluateActivity;
import com.obdalix.xyk.activity.HasEvaluateActivity;
import com.obdalix.xyk.activity.NotEvaluateActivity;
import com.obdalix.xyk.connection.AppointmentConnection;

import org.json.JSONObject;
import org.junit.Test;

/** Rating a wash or a service, and a submitted rating. */
public class RatingTest extends AppTest {

	@Test
	public void rateAWashAndTheStoresScoreChanges() throws Exception {
		NotEvaluateActivity rate = open(NotEvaluateActivity.class, pick(0));
		assertEquals("快洁洗车", text(rate, R.id.store_name));
		// The three bars take 2, 5 and 4 stars.
		touch(rate, R.id.ratingBar, 2);
		touch(rate, R.id.ratingBar1, 5);
		touch(rate, R.id.ratingBar2, 4);
		// Two stars on the first bar label it 差, and five on the second label it 很好.
		assertEquals("差", text(rate, R.id.tv1));
		assertEquals("很好", text(rate, R.id.tv2));
		type(rate, R.id.comment, "很满意");
		click(rate, R.id.finish);
		// The intent is kept so the rating screen it leads to can be opened with the same extras.
		Intent done = nextStarted();
		assertEquals(HasEvaluateActivity.class.getName(), done.getComponent().getClassName());
		JSONObject review = BookingTest.last("reviews");
		assertEquals(2, review.getInt("storeId"));
		// A wash is stored with type "2" and a service with "1".
		assertEquals("2", review.getString("type"));
		// The first bar's stars are stored as skill.
		assertEquals(2.0, review.getDouble("skill"), 0);
		assertEquals("很满意", review.getString("service"));
		// 快洁洗车: its one review of 4 on average, and now this one of 3.67
		assertEquals(3.8, AppointmentConnection.findStore(2, app()).getScore(), 0.001);
		HasEvaluateActivity shown = open(HasEvaluateActivity.class, done);
		BookingTest.waitForText(shown, R.id.comment, "很满意");
		// The submitted screen reads the second bar's 5 stars back.
		assertEquals(5f, ((RatingBar) shown.findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void rateAServiceWithoutAComment() throws Exception {
		NotEvaluateActivity rate = open(NotEvaluateActivity.class, pick(1));
		assertEquals("阿甘洗车岳麓店", text(rate, R.id.store_name));
		touch(rate, R.id.ratingBar, 3);
		// Only one bar is set and no comment is typed before finishing.
		click(rate, R.id.finish);
		assertEquals(HasEvaluateActivity.class.getName(), nextScreen());
		JSONObject review = BookingTest.last("reviews");
		assertEquals("1", review.getString("type"));
		// An empty comment is stored as "--".
		assertEquals("--", review.getString("service"));
		assertEquals(3.0, review.getDouble("skill"), 0);
	}

	@Test
	public void viewASubmittedRating() throws Exception {
		Intent view = pick(2);
		// A row that was already rated opens HasEvaluateActivity directly instead of the rating
		// screen.
		assertEquals(HasEvaluateActivity.class.getName(), view.getComponent().getClassName());
		HasEvaluateActivity shown = open(HasEvaluateActivity.class, view);
		BookingTest.waitForText(shown, R.id.comment, "洗得很干净，速度快");
		assertEquals(5f, ((RatingBar) shown.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("很好", text(shown, R.id.tv2));
		assertEquals("好", text(shown, R.id.tv3));
	}

	/** Opens the list of things to rate (newest first: a wash at 快洁洗车, a service, a rated wash) and taps a row. */
	private static Intent pick(int row) throws Exception {
		signIn();
		EvaluateActivity list = open(EvaluateActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.evaluate);
		BookingTest.waitForRows(rows, 3);
		BookingTest.clickItem(rows, row);
		return nextStarted();
	}

	/** A finger lifted on the given star. */
	private static void touch(NotEvaluateActivity a, int id, int stars) {
		RatingBar bar = (RatingBar) a.findViewById(id);
		// x is the middle of the wanted star. It is the left padding plus the inner width times
		// (stars - 0.5) / numStars. For example, a 250-pixel bar without padding and 5 stars puts
		// 2 stars at 250 * 1.5 / 5 = 75, the centre of the second 50-pixel star.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
				* (stars - 0.5f) / bar.getNumStars();
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Both events land at the vertical middle of the bar at the same timestamp.
			MotionEvent e = MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		// The bar itself must have taken the touch before any label is checked.
		assertEquals(stars, bar.getRating(), 0);
		// Idling the main looper runs the work the rating change posted, so labels are current
		// when the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
