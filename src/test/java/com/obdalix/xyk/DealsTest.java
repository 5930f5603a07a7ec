/*
 * The deals section: stores' deals paged by four in a pull-to-refresh list, the vouchers of the
 * device's city, and the deal and voucher screens they lead to. FreshListView wraps its adapter
 * with a header, so row counts come from the wrapped adapter, and clicked positions are one past
 * the data index. Scrolling to the end loads the next page, and a pull from the top reloads the
 * first. The tests also cover going offline, tapping while a load is under way and leaving
 * mid-load, and check what a voucher screen releases or orders.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.agan.R;
import com.obdalix.view.FreshListView;
import com.obdalix.xyk.activity.CalculateActivity;
import com.obdalix.xyk.activity.CalculateDetailActivity;
import com.obdalix.xyk.activity.ChitDetailActivity;
import com.obdalix.xyk.activity.PayDemoActivity;
import com.obdalix.xyk.activity.PreviewActivity;
import com.obdalix.xyk.activity.WechatPayActivity;
import com.obdalix.xyk.entity.Chit;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubhost.Device;
import stubserver.StubServer;

/** The 划算 section: the stores' deals and the city's vouchers. */
public class DealsTest extends AppTest {

	private static int rows(ListView lv) {
		// The header wrapper counts header and footer too, so only the wrapped adapter gives the
		// number of data rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void waitForRows(final ListView lv, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == n;
			}
		});
	}

	/** Scrolled to the end, the list loads the next page. */
	private static void scrollToEnd(final FreshListView lv) throws Exception {
		// setSelection asks for the last row. The wait makes sure it is laid out as visible before
		// the scroll-idle call below checks for the end.
		lv.setSelection(lv.getCount() - 1);
		waitFor("the end of the list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getLastVisiblePosition() == lv.getCount() - 1;
			}
		});
		// Calls the list's own scroll callback with the idle state, which is when it looks at the
		// last visible row and asks for the next page.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulled down from the top row, the list reloads its first page. */
	private static void pullDown(final FreshListView lv) throws Exception {
		pull(lv);
		// One second of main-looper time lets the refresh's delayed steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger pulling the top row down and letting go. */
	private static void pull(final FreshListView lv) throws Exception {
		lv.setSelection(0);
		waitFor("the top of the list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getFirstVisiblePosition() == 0;
			}
		});
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp. The finger goes down at y 10, is dragged 990
		// pixels to y 1000 and lifts there.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void dealsPageByFourAndOpenWithTheirPhotos() throws Exception {
		signIn();
		CalculateActivity deals = open(CalculateActivity.class);
		FreshListView list = (FreshListView) deals.findViewById(R.id.calculates);
		// the newest four of the five adverts
		waitForRows(list, 4);
		scrollToEnd(list);
		waitForRows(list, 5);
		scrollToEnd(list);
		// A third page finds nothing more and shows the last-item toast.
		waitForToast("已是最后一条");
		// a refresh starts again from the first page and opens no deal
		pullDown(list);
		waitForRows(list, 4);
		// The pull started no screen, so the refresh gesture was not taken as a tap on a deal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		scrollToEnd(list);
		waitForRows(list, 5);

		// 车之家's 保养季特惠, the third newest, with two photos
		list.performItemClick(null, 3, 3);
		Intent detail = nextStarted();
		CalculateDetailActivity d = open(CalculateDetailActivity.class, detail);
		assertEquals("保养季特惠", text(d, R.id.title));
		assertEquals("车之家汽车养护", text(d, R.id.store_name));
		GridView pics = (GridView) d.findViewById(R.id.pics);
		assertEquals(2, pics.getAdapter().getCount());
		pics.performItemClick(null, 1, 1);
		Intent preview = nextStarted();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The second photo's server path reaches the preview as its "url" extra.
		assertEquals("/advertising/3/ad2.png", preview.getStringExtra("url"));
		assertTrue(!finished(open(PreviewActivity.class, preview)));
	}

	@Test
	public void dealsWhileTheyLoad() throws Exception {
		signIn();
		offline(true);
		// The list opens with the network gone, so its first load fails with the network toast.
		CalculateActivity deals = open(CalculateActivity.class);
		FreshListView list = (FreshListView) deals.findViewById(R.id.calculates);
		waitForToast("网络异常");
		// back online, a pull loads the deals the first load could not
		offline(false);
		pullDown(list);
		waitForRows(list, 4);
		scrollToEnd(list);
		waitForRows(list, 5);
		// the fifth deal, tapped while a refresh is under way, opens
		pull(list);
		// The sleep lets the refresh get under way before the tap, which must still open the deal
		// shown at that row.
		Thread.sleep(1000);
		// Position 5 is the fifth deal, one past its data index because of the header.
		list.performItemClick(null, 5, 5);
		CalculateDetailActivity d = open(CalculateDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("岳麓店开业八折", text(d, R.id.title));
		// leaving while more deals load
		waitForRows(list, 4);
		scrollToEnd(list);
		Device.closeAll();
		// The condition never holds, so this only idles for 1000 ms. Any late answer then arrives
		// after the screens have closed.
		Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1000);
	}

	@Test
	public void vouchersOfTheDevicesCityAndOneOpened() throws Exception {
		signIn();
		CalculateActivity deals = open(CalculateActivity.class);
		click(deals, R.id.titlebar_right);
		// Runs what the title-bar click posted, so the voucher list is in place before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) deals.findViewById(R.id.stores);
		// 长沙市's three vouchers; 南山洗车中心's stays out
		waitForRows(list, 3);
		// Position 1 is the first voucher, since the header sits at 0.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("阿甘洗车岳麓店", text(first, R.id.store_name));
		// The face value 50 shows as "50.0元代金券".
		assertEquals("50.0元代金券", text(first, R.id.face_value));

		list.performItemClick(null, 2, 2);
		final ChitDetailActivity d = open(ChitDetailActivity.class, nextStarted());
		assertEquals("快洁洗车10.0元代金券", text(d, R.id.title));
		assertEquals("剩余：50份", text(d, R.id.surplus));
		assertEquals("已售10份", text(d, R.id.has_sale));
		// The address is filled in later, from the store's own data, so it is waited for.
		waitFor("the store's address", new Callable<Boolean>() {
			public Boolean call() {
				return "湖南省长沙市岳麓区桐梓坡路8号".equals(text(d, R.id.address));
			}
		});
	}

	@Test
	public void aLeftVoucherStopsLocatingAndReleasesItsMap() throws Exception {
		signIn();
		Chit chit = new Chit();
		// Only the store id and total are set, which is enough to show the map and start locating.
		chit.setStoreId(2);
		chit.setTotal("100");
		ChitDetailActivity d = open(ChitDetailActivity.class, new Intent().putExtra("chit", chit));
		waitForMap(d);
		Device.closeAll();
		// mLocationClient is the screen's field. It must be stopped and the map emptied after
		// closing.
		assertReleased(d, "mLocationClient");
	}

	@Test
	public void buyingAVoucherGetsAnOrderNumberAndTheBillingAnswersUnpaid() throws Exception {
		signIn();
		Chit chit = new Chit();
		chit.setId(1);
		chit.setStoreId(1);
		chit.setStore_name("阿甘洗车岳麓店");
		chit.setFace_value(50);
		chit.setValue("40.0");
		chit.setTotal("100");
		ChitDetailActivity d = open(ChitDetailActivity.class, new Intent().putExtra("chit", chit));
		click(d, R.id.btn_buy);
		// The wpay choice leads to WechatPayActivity with the order number the server made.
		latestDialog().findViewById(R.id.wpay).performClick();
		Intent pay = nextStarted();
		assertEquals(WechatPayActivity.class.getName(), pay.getComponent().getClassName());
		String number = pay.getStringExtra("orderNumber");
		// the server made the order number for customer 1's voucher purchase
		JSONObject order = new JSONObject(StubServer.dump()).getJSONArray("payorders").getJSONObject(0);
		assertEquals(number, order.getString("number"));
		assertEquals("2", order.getString("type"));
		assertEquals("1", order.getString("refId"));
		// The amount paid comes from the chit's value, "40.0", not its face value of 50.
		assertEquals("40.0", pay.getStringExtra("money"));
		WechatPayActivity wechat = open(WechatPayActivity.class, pay);
		click(wechat, R.id.pay);
		// The stub's billing reports the order unpaid, so the pay screen shows the unfinished
		// toast.
		waitForToast("支付未完成");

		// The voucher screen is still open, so buying again offers the online-pay choice too.
		click(d, R.id.btn_buy);
		latestDialog().findViewById(R.id.onlinepay).performClick();
		assertEquals(PayDemoActivity.class.getName(), nextScreen());
	}
}
