/*
 * Drives AssessForStoreActivity, which lists a store's reviews in tabs, each with a FreshListView.
 * It checks the total, the category scores, store replies, filtering by tab and loading page by
 * page. reviews() finds the list of the visible tab, so every helper works on whichever tab is
 * shown. scrollToEnd and pullDown imitate the user's gestures on that list. offline() cuts the
 * network so that a failed first load can be recovered by a pull.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.agan.R;
import com.obdalix.view.FreshListView;
import com.obdalix.view.ScoreDetail;
import com.obdalix.xyk.activity.AssessForStoreActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubhost.Device;

/** A store's ratings and reviews. */
public class ReviewsTest extends AppTest {

	/** The review list of the tab shown. */
	private static FreshListView reviews(AssessForStoreActivity a) {
		// Each tab's page is a child of content, and only the shown one is visible.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (FreshListView) content.getChildAt(i).findViewById(R.id.orders);
			}
		}
		return null;
	}

	/** The reviews the shown tab lists (without its header and footer). */
	private static int count(AssessForStoreActivity a) {
		ListView l = reviews(a);
		// -1 for no visible tab keeps a wait for 0 reviews from passing too early.
		return l == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void waitReviews(final AssessForStoreActivity a, final int n) throws Exception {
		waitFor(n + " reviews", new Callable<Boolean>() {
			public Boolean call() {
				return count(a) == n;
			}
		});
	}

	private static String reviewText(AssessForStoreActivity a, int pos, int id) {
		ListView l = reviews(a);
		// The position is shifted past the header views to reach the review itself.
		return text(l.getAdapter().getView(pos + l.getHeaderViewsCount(), null, l), id);
	}

	private static AssessForStoreActivity openFor(int storeId, double sum) {
		return open(AssessForStoreActivity.class, new Intent().putExtra("storeId", storeId).putExtra("sum", sum));
	}

	/** The user scrolls to the end of the list. */
	private static void scrollToEnd(AssessForStoreActivity a) throws Exception {
		final FreshListView l = reviews(a);
		// The list is moved to its last row, the test waits until that row is really visible, then
		// reports that scrolling came to rest. The page load is expected only after that report.
		l.setSelection(l.getCount() - 1);
		Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return l.getLastVisiblePosition() == l.getCount() - 1;
			}
		}, 2000);
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user pulls the list down and lets go. */
	private static void pullDown(AssessForStoreActivity a) throws Exception {
		final FreshListView l = reviews(a);
		l.setSelection(0);
		Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return l.getFirstVisiblePosition() == 0;
			}
		}, 2000);
		// A drag from y 10 to 1500 is a long pull down from the top of the list.
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	@Test
	public void reviewsShowScoresTabsAndStoreReplies() throws Exception {
		final AssessForStoreActivity a = openFor(1, 3.4);
		// The sum passed in the intent is shown with two decimals: 3.4 reads "3.40分".
		assertEquals("3.40分", text(a, R.id.total));
		final ScoreDetail scores = (ScoreDetail) a.findViewById(R.id.score_detail);
		waitFor("the category scores", new Callable<Boolean>() {
			public Boolean call() {
				// The category scores come from the server, so they are polled.
				return scores.getTechnology() == 3.5;
			}
		});
		assertEquals(3.3, scores.getAttitude(), 1e-9);
		// back on the screen, the bars are redrawn with the scores fetched again
		shadowOf(scores).clearWasInvalidated();
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		waitFor("the bars redrawn", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(scores).wasInvalidated();
			}
		});
		waitReviews(a, 2);
		assertEquals("用户张三", reviewText(a, 0, R.id.tv_user));
		assertEquals("店家回复:感谢您的光临，欢迎再来\n", reviewText(a, 0, R.id.store_reply));
		assertEquals("排队太久", reviewText(a, 1, R.id.tv_evaluate_detail));
		// 李四's review, shown in the row that showed 张三's reply, has none
		ListView l = reviews(a);
		// Position 1 holds 张三's row with a reply, and it is reused as the convertView for 李四's row
		// at position 2. The adapter must clear the reply text rather than leave it.
		assertEquals("", text(l.getAdapter().getView(2, l.getAdapter().getView(1, null, l), l), R.id.store_reply));
		// The good tab lists only 张三, and the bad tab only 李四.
		click(a, R.id.good);
		waitReviews(a, 1);
		assertEquals("用户张三", reviewText(a, 0, R.id.tv_user));
		click(a, R.id.bad);
		waitReviews(a, 1);
		assertEquals("用户李四", reviewText(a, 0, R.id.tv_user));
		// With a single review there is no further page, so reaching the end raises a toast.
		scrollToEnd(a);
		waitForToast("已是最后一条");
	}

	@Test
	public void moreReviewsLoadPageByPageAlsoAfterARefresh() throws Exception {
		AssessForStoreActivity a = openFor(5, 4.0);
		// Store 5's first page holds 7 reviews, and reaching the end adds the eighth.
		waitReviews(a, 7);
		scrollToEnd(a);
		waitReviews(a, 8);
		assertEquals("第1次来，洗得不错", reviewText(a, 7, R.id.tv_evaluate_detail));
		// Pulling down reloads from the first page, so the count drops back to 7 before paging
		// works again.
		pullDown(a);
		waitReviews(a, 7);
		scrollToEnd(a);
		waitReviews(a, 8);
		// the same on the good reviews' tab
		click(a, R.id.good);
		waitReviews(a, 7);
		scrollToEnd(a);
		waitReviews(a, 8);
		pullDown(a);
		waitReviews(a, 7);
		scrollToEnd(a);
		waitReviews(a, 8);
	}

	@Test
	public void aPullLoadsTheBadReviewsTheFirstLoadCouldNot() throws Exception {
		AssessForStoreActivity a = openFor(1, 3.4);
		waitReviews(a, 2);
		// The bad tab's first load happens while offline, so it gets nothing.
		offline(true);
		click(a, R.id.bad);
		// The condition is never true, so the looper is idled for the whole second to let the
		// failed load finish.
		Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1000);
		assertEquals(0, count(a));
		offline(false);
		// Once back online, pulling down loads the bad tab's one review.
		pullDown(a);
		waitReviews(a, 1);
		assertEquals("用户李四", reviewText(a, 0, R.id.tv_user));
	}
}
