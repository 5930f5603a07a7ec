/*
 * Priority-wash jobs: the intro screen, booking a favourite store at a picked time, searching
 * stores by name, sending a wish to nearby stores, the pushed answers and cancelling. Each test
 * starts with the image loader set up and the static list of kept answers emptied. It then drives
 * the screens and checks what reached the back end by reading the stub's dumped tables ("orders",
 * "publishes") and the "appointment_state" preferences. newCustomer swaps in a customer with no
 * car and no favourites for the jobs that depend on having none.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;


import com.example.agan.R;
import com.obdalix.xyk.activity.AppointActivity;
import com.obdalix.xyk.activity.AppointmentResponseActivity;
import com.obdalix.xyk.activity.NearbyActivity;
import com.obdalix.xyk.activity.PriorActivity;
import com.obdalix.xyk.activity.StoreDetailActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.net.Conection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Priority wash: booking a chosen store, sending the wish to nearby stores, and the pushes of their answers. */
public class BookingTest extends AppTest {

	@Before
	public void fromHome() {
		// the home screen, where these jobs start, has set up the image loader
		pastHome();
		// AppointmentConnection.stores is static and outlives a single test. Without clearing it,
		// answers kept by one test would appear in the next test's response list.
		AppointmentConnection.stores.clear();
	}

	@Test
	public void priorIntroFirstTimeThenTheBanner() throws Exception {
		// The seeded customer has one favourite store, so the booking path uses a list that is not
		// empty.
		signIn();
		PriorActivity first = open(PriorActivity.class);
		assertTrue(text(first, R.id.tv2).contains("优先洗车"));
		click(first, R.id.btn_appoint);
		assertEquals(AppointActivity.class.getName(), nextScreen());
		// A second open of the same screen has no tv2 and shows the banner instead. The intro
		// appears only on the first visit.
		PriorActivity later = open(PriorActivity.class);
		assertNull(later.findViewById(R.id.tv2));
		assertTrue(later.findViewById(R.id.adv).getBackground() != null);
		click(later, R.id.btn_nearby);
		assertEquals(NearbyActivity.class.getName(), nextScreen());
	}

	@Test
	public void bookAFavouriteStoreAtAChosenTime() throws Exception {
		signIn();
		AppointActivity appoint = open(AppointActivity.class);
		ListView list = (ListView) appoint.findViewById(R.id.collect_stores);
		// Waits for the favourites to arrive from the stub: exactly one row.
		waitForRows(list, 1);
		assertEquals("快洁洗车", ((Store) list.getItemAtPosition(0)).getStoreName());
		clickItem(list, 0);
		Intent detail = nextStarted();
		// The favourite's id reaches the detail screen as the "storeId" extra.
		assertEquals(2, detail.getIntExtra("storeId", -1));
		StoreDetailActivity store = open(StoreDetailActivity.class, detail);
		waitForText(store, R.id.tv_name1, "快洁洗车");
		click(store, R.id.btn_appointment);
		Dialog dialog = latestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2030, 5, 1);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		dialog.findViewById(R.id.appointment).performClick();
		waitForToast("消息已发送，等待店家确认");
		JSONObject order = last("orders");
		// DatePicker months count from 0, so month 5 passed to updateDate appears as 06. Hour 9
		// and minute 30 are zero-padded to "09:30".
		assertEquals("2030-06-01 09:30", order.getString("orderTime"));
		assertEquals(2, order.getInt("storeId"));
		// The server keeps the status as a string, so the comparison is with "4", not 4.
		assertEquals("4", order.getString("status"));
	}

	@Test
	public void withoutFavouritesNearbyStoresShowAndStoresAreFoundByName() throws Exception {
		// Customer 3 has no favourites, so the screen falls back to nearby stores and shows the
		// notice.
		newCustomer();
		final AppointActivity appoint = open(AppointActivity.class);
		ListView list = (ListView) appoint.findViewById(R.id.collect_stores);
		waitForText(appoint, R.id.notice, "您没有收藏的洗车店，默认为您显示附近洗车店");
		// Three seeded stores lie near the device location set in AppTest, nearest first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("阿甘洗车岳麓店", ((Store) list.getItemAtPosition(0)).getStoreName());
		search(appoint, "快洁");
		waitForRows(list, 1);
		assertEquals("快洁洗车", ((Store) list.getItemAtPosition(0)).getStoreName());
		// The search term is kept in "appointment_store" under "store_name" with a trailing comma
		// after it.
		assertEquals("快洁,", app().getSharedPreferences("appointment_store", Context.MODE_PRIVATE)
				.getString("store_name", ""));
		// A name that matches no store leaves the list and only shows a toast.
		search(appoint, "没有这家店");
		waitForToast("抱歉，没有找到你要查找的店铺信息");
	}

	@Test
	public void aRowTappedWhileASearchLoadsOpensTheStoreItShows() throws Exception {
		newCustomer();
		AppointActivity appoint = open(AppointActivity.class);
		ListView list = (ListView) appoint.findViewById(R.id.collect_stores);
		waitForRows(list, 3);
		// The row is captured before the search, so the expected id is that of the store the row
		// showed when tapped.
		Store third = (Store) list.getItemAtPosition(2);
		search(appoint, "快洁");
		// the fix starts the search; its answer comes while the nearby rows still show
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		// The tap must open the store on the tapped row, not whatever the incoming search result
		// holds at that position.
		clickItem(list, 2);
		assertEquals(third.getId(), nextStarted().getIntExtra("storeId", -1));
		// The search still completes afterwards and shrinks the list to its one match.
		waitForRows(list, 1);
	}

	@Test
	public void theWishGoesToNearbyStoresAndAnAnsweringStoreIsBooked() throws Exception {
		signIn();
		NearbyActivity nearby = open(NearbyActivity.class);
		((DatePicker) nearby.findViewById(R.id.datePicker)).updateDate(2030, 5, 2);
		TimePicker time = (TimePicker) nearby.findViewById(R.id.timePicker);
		// Hour 14 with minute 0 becomes "14:00" in the wish's orderTime extra.
		time.setCurrentHour(14);
		time.setCurrentMinute(0);
		click(nearby, R.id.commit);
		Intent wish = nextStarted();
		assertEquals("2030-06-02 14:00", wish.getStringExtra("orderTime"));
		final AppointmentResponseActivity response = open(AppointmentResponseActivity.class, wish);
		// The waiting dialog shows while the wish is being sent.
		waitFor("the waiting dialog", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing();
			}
		});
		// All three nearby stores received the wish.
		waitForText(response, R.id.head_total, "您附近有3家洗车店收到预约信息");
		JSONObject publish = last("publishes");
		assertEquals("2030-06-02 14:00", publish.getString("time"));
		// The number the server gave the wish is kept in "appointment_state", where the later
		// answers and cancelling look it up.
		assertEquals(publish.getString("orderNumber"), state().getString("orderNumber", ""));

		// Store 2 answers at a distance of 560. The push raises the answer count on the open
		// response screen.
		push(answer(2, "13900000002", "logo.png", "快洁洗车", 560));
		waitForText(response, R.id.head_total, "已有1家洗车店做出响应");
		ListView list = (ListView) response.findViewById(R.id.response_stores);
		// getView with a null convertView builds a fresh row, so its name can be read without the
		// list being laid out.
		assertEquals("快洁洗车", text(list.getAdapter().getView(0, null, list), R.id.store_name));
		clickItem(list, 0);
		Intent detail = nextStarted();
		// The detail screen opened from an answer carries fromAppoint. There the booking button
		// books at the wish's time without a date dialog, as the toast and the order's time show.
		assertTrue(detail.getBooleanExtra("fromAppoint", false));
		StoreDetailActivity store = open(StoreDetailActivity.class, detail);
		waitForText(store, R.id.tv_name1, "快洁洗车");
		click(store, R.id.btn_appointment);
		waitForToast("预约成功,如果你有足够的积分可以选择到点扫码支付积分");
		JSONObject order = last("orders");
		assertEquals("2030-06-02 14:00", order.getString("orderTime"));
		assertEquals("2", order.getString("type"));
		// The booking also sets the wish's publish row to status "2", and the order carries type
		// "2".
		assertEquals("2", last("publishes").getString("status"));
	}

	@Test
	public void cancellingTheWishEndsIt() throws Exception {
		signIn();
		final AppointmentResponseActivity response = open(AppointmentResponseActivity.class,
				new Intent().putExtra("orderTime", "2030-06-02 14:00"));
		waitFor("the wish sent", new Callable<Boolean>() {
			public Boolean call() {
				// isAddData turns true once the wish is registered, so cancelling waits for it.
				return state().getBoolean("isAddData", false);
			}
		});
		click(response, R.id.cancleAppointment);
		waitFor("the screen closed", new Callable<Boolean>() {
			public Boolean call() {
				return finished(response);
			}
		});
		// Cancelling sets the publish row's status to "0" and clears the local flag.
		assertEquals("0", last("publishes").getString("status"));
		assertFalse(state().getBoolean("isAddData", true));
	}

	@Test
	public void aRefusedCancelKeepsTheWish() throws Exception {
		signIn();
		// a wish the server no longer holds: it refuses the cancel
		state().edit().putBoolean("isAddData", true).putString("orderNumber", "20300602140000001").commit();
		final AppointmentResponseActivity response = open(AppointmentResponseActivity.class,
				new Intent().putExtra("orderTime", "2030-06-02 14:00"));
		click(response, R.id.cancleAppointment);
		waitFor("the screen closed", new Callable<Boolean>() {
			public Boolean call() {
				return finished(response);
			}
		});
		// The screen closes either way. On a refused cancel the toast appears and the local wish
		// stays as it was.
		waitForToast("取消失败，网络异常");
		assertTrue(state().getBoolean("isAddData", false));
		assertEquals("20300602140000001", state().getString("orderNumber", ""));
	}

	@Test
	public void aLateFixStillClosesTheNotice() throws Exception {
		signIn();
		// the screen is made, and its location reaches it only after more than three seconds
		ActivityController<AppointmentResponseActivity> c = Robolectric.buildActivity(
				AppointmentResponseActivity.class, new Intent().putExtra("orderTime", "2030-06-02 14:00")).create();
		// create() has run. The sleep holds back start and resume past three seconds, and the
		// notice must still close afterwards.
		Thread.sleep(3500);
		c.start().postCreate(null).resume().visible();
		waitFor("the notice shown", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing();
			}
		});
		waitFor("the notice closed", new Callable<Boolean>() {
			public Boolean call() {
				return !latestDialog().isShowing();
			}
		});
		// The controller is built here rather than through open, so the test takes it down through
		// each step itself.
		c.pause().stop().destroy();
	}

	@Test
	public void answersWhileAwayAreKeptForLater() throws Exception {
		signIn();
		// A wish is pending while no response screen is open, so the push below can only be kept.
		state().edit().putBoolean("isAddData", true).putString("orderNumber", "20300602140000001").commit();
		push(answer(1, "13900000001", "logo.png", "阿甘洗车岳麓店", 350));
		waitFor("the answer kept", new Callable<Boolean>() {
			public Boolean call() {
				// The push receiver stores the answer in the static list for a later screen.
				return AppointmentConnection.stores.size() == 1;
			}
		});
		Store kept = AppointmentConnection.stores.get(0);
		assertEquals(1, kept.getId());
		assertEquals("13900000001", kept.getTel());
		// The icon is stored as bytes fetched from storePhoto, so a non-empty array means the
		// picture was loaded.
		assertTrue(kept.getStoreIcon().length > 0);
		AppointmentResponseActivity response = open(AppointmentResponseActivity.class,
				new Intent().putExtra("orderTime", "2030-06-02 14:00"));
		// Opening the screen shows the kept answer at once, before any network answer.
		assertTrue(text(response, R.id.head_total).startsWith("已有1家洗车店做出响应"));
		// With isAddData already true, opening the screen sent no new wish, and the publishes
		// table stays empty.
		assertEquals(0, new JSONObject(StubServer.dump()).getJSONArray("publishes").length());
	}

	@Test
	public void theWishNeedsACar() throws Exception {
		newCustomer();
		open(AppointmentResponseActivity.class, new Intent().putExtra("orderTime", "2030-06-02 14:00"));
		// Customer 3 has no car, so the wish is refused before the screen goes on.
		waitForToast("预约失败，请完善车辆信息");
	}

	/** A store's answer to the wish, as the back end pushes it. */
	private static String answer(int id, String tel, String photo, String name, int distance) throws Exception {
		// Message type "2" marks a store's answer. Id, phone, photo and name are encrypted with
		// DesAndBase64 under the keys the receiver reads, and distance stays plain.
		return new JSONObject().put("message", "2").put("storeId", DesAndBase64.encrypt("" + id))
				.put("phone", DesAndBase64.encrypt(tel)).put("storePhoto", DesAndBase64.encrypt(photo))
				.put("storeNane", DesAndBase64.encrypt(name)).put("distance", "" + distance).toString();
	}

	/** Registers 13800000009 (customer 3: no car, no favourites) and signs in as that customer. */
	private static void newCustomer() throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phone", DesAndBase64.encrypt("13800000009")));
		p.add(new BasicNameValuePair("password", DesAndBase64.encrypt(PASSWORD)));
		// Registers through the app's own Conection helper, so the request takes the same route to
		// the stub as the app's requests.
		Conection.httpJson("http://203.0.113.10:8080/Service/custlogin/save.do", p);
		// Only customId is replaced, so screens that read it act for customer 3.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("customId", DesAndBase64.encrypt("3")).commit();
	}

	private static void search(AppointActivity a, String name) {
		TextView box = (TextView) a.findViewById(R.id.store_name);
		box.setText(name);
		// Sending the search action to the box runs the screen's editor-action handler, as the
		// keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static android.content.SharedPreferences state() {
		return app().getSharedPreferences("appointment_state", Context.MODE_PRIVATE);
	}

	static JSONObject last(String table) throws Exception {
		JSONArray rows = new JSONObject(StubServer.dump()).getJSONArray(table);
		// Returns the newest row. On an empty table the index is -1 and org.json throws
		// JSONException.
		return rows.getJSONObject(rows.length() - 1);
	}

	static void clickItem(ListView list, int position) {
		// Passes a freshly built row as the clicked view and uses the position as the id too, as a
		// plain adapter would report.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, so a list that settles on more or fewer rows ends
				// in a timeout.
				return list.getAdapter().getCount() == n;
			}
		});
	}

	static void waitForText(final android.app.Activity a, final int id, final String part) throws Exception {
		waitFor("text " + part, new Callable<Boolean>() {
			public Boolean call() {
				// Matches part of the text, so surrounding words or numbers do not matter.
				return text(a, id).contains(part);
			}
		});
	}
}
