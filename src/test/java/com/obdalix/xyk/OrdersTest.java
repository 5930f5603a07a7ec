/*
 * Checks the order screen against the stub server's bookings and bought services, which sit in two
 * tabs whose lists shown finds at run time. Rows and counts are read from the adapter wrapped
 * inside the list's header adapter, so the refresh header and footer never count. Paging is driven
 * as a user would do it: loadMore scrolls to the last row and reports an idle scroll to the
 * FreshListView, and pull sends a down, move and up touch sequence at the top. Tests seed extra
 * records through the app's connection classes before opening the screen, so the first load
 * already includes them.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.agan.R;
import com.obdalix.view.FreshListView;
import com.obdalix.xyk.activity.MyOrderActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.connection.MyOrderConnection;
import com.obdalix.xyk.connection.PayConnection;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My orders: bookings and bought services, page by page, and cancelling a waiting booking. */
public class OrdersTest extends AppTest {

	@Test
	public void bookingsAndBoughtServices() throws Exception {
		signIn();
		MyOrderActivity orders = open(MyOrderActivity.class);
		// The seeded data gives customer 1 two bookings.
		ListView bookings = shown(orders);
		waitForRows(bookings, 2);
		assertEquals("快洁洗车", text(row(bookings, 0), R.id.store_name));
		assertEquals("完成", text(row(bookings, 0), R.id.order_statue));
		assertEquals("预约时间：2024-05-10 09:00", text(row(bookings, 0), R.id.appointment_time));
		// The free tab brings a different child of content to the front, so shown is called again
		// to find its list.
		click(orders, R.id.free);
		ListView bought = shown(orders);
		waitForRows(bought, 2);
		assertEquals("精致洗车", text(row(bought, 0), R.id.service));
		assertEquals("未使用", text(row(bought, 0), R.id.order_statue));
		assertEquals("已使用", text(row(bought, 1), R.id.order_statue));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cancelAWaitingBooking() throws Exception {
		signIn();
		// A booking at a future time adds a third, waiting booking, which the list shows first at
		// row 0.
		AppointmentConnection.order("2030-06-01 09:30", 4, app(), "1");
		MyOrderActivity orders = open(MyOrderActivity.class);
		ListView bookings = shown(orders);
		waitForRows(bookings, 3);
		assertEquals("等待中", text(row(bookings, 0), R.id.order_statue));
		row(bookings, 0).findViewById(R.id.cancle_order).performClick();
		Dialog confirm = latestDialog();
		// The looper is idled so the dialog is laid out before its button's line count is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 确定取消 on one line, whole
		assertEquals(1, ((Button) confirm.findViewById(R.id.commit)).getLineCount());
		confirm.findViewById(R.id.commit).performClick();
		waitForStatus(bookings, "已取消");
		// The cancel is stored as status 0 on the server's newest order.
		assertEquals("0", BookingTest.last("orders").getString("status"));
	}

	@Test
	public void bookingsAfterTheNetworkFailed() throws Exception {
		signIn();
		AppointmentConnection.order("2030-06-01 09:30", 4, app(), "1");
		offline(true);
		MyOrderActivity orders = open(MyOrderActivity.class);
		ListView bookings = shown(orders);
		// Offline, the first load fails and only toasts.
		waitForToast("网络异常");
		// back online, a pull loads the bookings the first load could not
		offline(false);
		pull(bookings);
		waitForRows(bookings, 3);
		// a cancel the server cannot take says so and closes its dialog
		row(bookings, 0).findViewById(R.id.cancle_order).performClick();
		final Dialog confirm = latestDialog();
		// The reset makes the wait below match only the toast from this failed cancel, not the one
		// from the first load.
		ShadowToast.reset();
		offline(true);
		confirm.findViewById(R.id.commit).performClick();
		waitForToast("网络异常");
		waitFor("the dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				return !confirm.isShowing();
			}
		});
		// The failed cancel leaves the row waiting.
		assertEquals("等待中", text(row(bookings, 0), R.id.order_statue));
	}

	@Test
	public void bookingsPageOnAndRefresh() throws Exception {
		signIn();
		for (int i = 1; i <= 6; i++) {
			AppointmentConnection.order("2030-06-0" + i + " 09:00", 1, app(), "1");
			// Each new booking is set to status 0, and with the 2 seeded ones the list holds 8: a
			// page of 7 and a second page of 1.
			MyOrderConnection.updateOrderStatue(BookingTest.last("orders").getString("orderNumber"), 0);
		}
		MyOrderActivity orders = open(MyOrderActivity.class);
		pageOnAndRefresh(shown(orders));
	}

	@Test
	public void boughtServicesPageOnAndRefresh() throws Exception {
		signIn();
		for (int i = 0; i < 6; i++) {
			// Six purchases plus the 2 seeded services make the same 8 records on the bought tab.
			PayConnection.buyService(app(), 1, 1, 20, "普通洗车", "阿甘洗车岳麓店");
		}
		MyOrderActivity orders = open(MyOrderActivity.class);
		click(orders, R.id.free);
		pageOnAndRefresh(shown(orders));
	}

	/** 8 records, 7 a page: the second page, the end, and after pulling to refresh the second page again. */
	private static void pageOnAndRefresh(ListView list) throws Exception {
		waitForRows(list, 7);
		loadMore(list);
		waitForRows(list, 8);
		// At the end, another load finds nothing more and only toasts.
		loadMore(list);
		waitForToast("已是最后一条");
		// A refresh drops back to the first page of 7, and paging must then work again from there.
		pull(list);
		waitForRows(list, 7);
		loadMore(list);
		waitForRows(list, 8);
	}

	/** The list of the tab in front. */
	private static ListView shown(MyOrderActivity a) throws Exception {
		final ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		// A one-element array lets the anonymous callable hand the found list back out.
		final ListView[] list = new ListView[1];
		waitFor("the tab's list", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < content.getChildCount(); i++) {
					// If more than one child is visible, the last one wins.
					if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
						list[0] = (ListView) content.getChildAt(i).findViewById(R.id.orders);
					}
				}
				return list[0] != null;
			}
		});
		return list[0];
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view straight from the wrapped adapter, so index 0 is the first
		// record rather than the refresh header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
	}

	private static void waitForStatus(final ListView list, final String status) throws Exception {
		waitFor(status, new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(text(row(list, 0), R.id.order_statue));
			}
		});
	}

	/** Scrolled to the end of the list, where it stops. */
	private static void loadMore(final ListView list) throws Exception {
		// After this scroll settles on the last row, the list is told the scroll went idle, and
		// that is what triggers the next page.
		list.setSelection(list.getCount() - 1);
		waitFor("the end of the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		});
		((FreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the top of the list down and letting go. */
	private static void pull(final ListView list) throws Exception {
		list.setSelection(0);
		waitFor("the top of the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0;
			}
		});
		// All three events share one timestamp: down at y 10, a move to 400 for a 390-pixel drag,
		// then up at 400 to let go.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// The arguments are down time, event time, action, x, y and meta state; x stays at 50
			// throughout.
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(e);
			// Each event is recycled once it has been dispatched, returning it to the shared pool.
			e.recycle();
		}
	}
}
