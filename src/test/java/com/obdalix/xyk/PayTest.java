/*
 * Covers paying a store: reaching PayOneActivity by scanning a QR code or by opening it directly
 * with the encrypted code in its result extra, then open orders, online pay, points pay and the
 * store's pushed replies. Scanning is simulated by encoding text with ZXing into a luminance frame
 * and handing it to the capture screen's decode. Points pay is a handshake: commit tells the
 * server, the test pushes the store's answer, and only then do the confirmation dialog and the
 * DialogWidget password keypad follow. Results are checked through row, which finds a record by id
 * in the stub server's dumped tables.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agan.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdalix.xyk.activity.ChitPayActivity;
import com.obdalix.xyk.activity.FreeDetailActivity;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.MipcaActivityCapture;
import com.obdalix.xyk.activity.PayDemoActivity;
import com.obdalix.xyk.activity.PayOneActivity;
import com.obdalix.xyk.activity.WechatPayActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.entity.Store;
import com.obdalix.xyk.view.DialogWidget;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubhost.Device;
import stubserver.StubServer;

/** Paying a store: scanning its code, its open orders, online pay, points. */
public class PayTest extends AppTest {

	/** A camera frame (luminance) holding a QR code of text. */
	private static byte[] frame(String text, int size) throws Exception {
		// The matrix is size by size pixels, so each bit maps straight onto one byte of the frame.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] y = new byte[size * size];
		for (int i = 0; i < y.length; i++) {
			// The frame is row-major, so index i is x = i % size and y = i / size, with dark
			// modules as 0 and light as 255; in a 300-wide frame, i = 301 is pixel (1, 1).
			y[i] = m.get(i % size, i / size) ? 0 : (byte) 255;
		}
		return y;
	}

	private static JSONObject row(String table, int id) throws Exception {
		org.json.JSONArray a = new JSONObject(StubServer.dump()).getJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			// A linear search by the id field rather than by position; it returns null when the id
			// is absent, which the payments wait relies on.
			if (a.getJSONObject(i).getInt("id") == id) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** Scans store 1's code from the home screen and opens the pay screen it leads to. */
	private static PayOneActivity scanStore(String code) throws Exception {
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.titlebar_image_right);
		Intent scan = nextStarted();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		// A blank frame holds no code, so decode returns null, and the next started intent can
		// only come from the real frame.
		assertEquals(null, capture.decode(new byte[300 * 300], 300, 300));
		// A readable frame makes the capture screen start the pay screen with the decoded text.
		capture.decode(frame(code, 300), 300, 300);
		Intent pay = nextStarted();
		assertEquals(PayOneActivity.class.getName(), pay.getComponent().getClassName());
		return Device.open(pay);
	}

	@Test
	public void scanningAStoresCodeOpensItsPayScreen() throws Exception {
		signIn();
		// The store's code is the encrypted form of this text, and the pay screen looks the store
		// up from it to name it.
		final PayOneActivity pay = scanStore(DesAndBase64.encrypt("1_13900000001"));
		waitFor("the store's name", new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.tv_notice).equals("您正在向阿甘洗车岳麓店支付，请选择以下支付方式:");
			}
		});
		click(pay, R.id.btn_wechat_pay);
		assertEquals(WechatPayActivity.class.getName(), nextScreen());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		signIn();
		// Plain, unencrypted text is refused, and the pay screen closes itself.
		PayOneActivity pay = scanStore("http://example.com/not-a-store");
		waitForToast("错误的二维码");
		assertTrue(finished(pay));
	}

	@Test
	public void anOpenOrderIsFinishedAtTheStore() throws Exception {
		signIn();
		final PayOneActivity pay = Device.open(new Intent(app(), PayOneActivity.class)
				.putExtra("result", DesAndBase64.encrypt("1_13900000001")));
		final ListView orders = (ListView) pay.findViewById(R.id.lv_order);
		// customer 1's unused 精致洗车 bought at store 1
		waitFor("the open order", new Callable<Boolean>() {
			public Boolean call() {
				// Store 1 has exactly one open order for customer 1.
				return orders.getAdapter().getCount() == 1;
			}
		});
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("精致洗车", text(row, R.id.service));
		row.findViewById(R.id.btn_toFinish).performClick();
		waitForToast("订单完成");
		assertTrue(finished(pay));
		// The finished order is io row 2, which now holds status 1.
		assertEquals("1", row("io", 2).getString("status"));
	}

	@Test
	public void onlinePayShowsTheAmountFieldAndTheVouchersUsableAtTheStore() throws Exception {
		signIn();
		PayOneActivity pay = Device.open(new Intent(app(), PayOneActivity.class)
				.putExtra("result", DesAndBase64.encrypt("1_13900000001")));
		click(pay, R.id.btn_online_pay);
		Intent online = nextStarted();
		assertEquals(PayDemoActivity.class.getName(), online.getComponent().getClassName());
		JSONObject order = new JSONObject(StubServer.dump()).getJSONArray("payorders").getJSONObject(0);
		// Online pay first creates a payorder of type 4 on the server and passes its number on to
		// the next screen.
		assertEquals(order.getString("number"), online.getStringExtra("orderNumber"));
		assertEquals("4", order.getString("type"));
		final PayDemoActivity demo = Device.open(online);
		// customer 1's 50元 voucher of store 1; those of store 2 are not offered
		waitFor("the usable vouchers", new Callable<Boolean>() {
			public Boolean call() {
				return "您有可用代金券".equals(text(demo, R.id.chit));
			}
		});
		ListView chits = (ListView) demo.findViewById(R.id.lv_chit);
		assertEquals(1, chits.getAdapter().getCount());
		assertEquals("50.0元代金券", text(chits.getAdapter().getView(0, null, chits), R.id.value));
		// chosen, then unchosen after the list has bound its row again
		chits.getChildAt(0).findViewById(R.id.select).performClick();
		((BaseAdapter) chits.getAdapter()).notifyDataSetChanged();
		// The pause lets the list rebind after the data change, so the row read next is the
		// rebound one.
		AccountTest.pause(200);
		View select = chits.getChildAt(0).findViewById(R.id.select);
		// Backgrounds are told apart by the drawable they were created from: icon_right11 marks a
		// chosen voucher and btn_choose11111 an unchosen one.
		assertEquals(R.drawable.icon_right11, shadowOf(select.getBackground()).getCreatedFromResId());
		select.performClick();
		assertEquals(R.drawable.btn_choose11111, shadowOf(select.getBackground()).getCreatedFromResId());
		type(demo, R.id.money, "120");
		click(demo, R.id.commit);
		waitForToast("支付未完成");
	}

	/** The points-pay screen PayOneActivity opens for store 1. */
	private static ChitPayActivity pointsPay() throws Exception {
		PayOneActivity pay = Device.open(new Intent(app(), PayOneActivity.class)
				.putExtra("result", DesAndBase64.encrypt("1_13900000001")));
		click(pay, R.id.btn_chit_pay);
		final ChitPayActivity points = Device.open(nextStarted());
		waitFor("the balance", new Callable<Boolean>() {
			public Boolean call() {
				return text(points, R.id.balance).contains("500积分");
			}
		});
		return points;
	}

	private static void typePassword(String digits) {
		int[] keys = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_six, R.id.pay_keyboard_seven,
				R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
		Dialog d = latestDialog();
		assertTrue(d instanceof DialogWidget);
		for (char c : digits.toCharArray()) {
			// Digit c maps to keys[c - '0'], so '3' presses pay_keyboard_three; a character that
			// is not a digit would index outside the array.
			d.findViewById(keys[c - '0']).performClick();
		}
	}

	@Test
	public void pointsPassToTheStoreOnceItConfirms() throws Exception {
		signIn();
		ChitPayActivity points = pointsPay();
		type(points, R.id.payNumber, "120");
		click(points, R.id.commit);
		// the store is told and the customer waits for its confirmation, which arrives as a push
		waitFor("the store told", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls until the server holds payments row 1, which is the store being told.
				return row("payments", 1) != null;
			}
		});
		push("6");
		waitFor("the confirmation", new Callable<Boolean>() {
			public Boolean call() {
				TextView q = (TextView) latestDialog().findViewById(R.id.tv1);
				return q != null && "您确认支付120积分吗？".equals(q.getText().toString());
			}
		});
		latestDialog().findViewById(R.id.commit).performClick();
		typePassword("123456");
		waitForToast("交易成功");
		assertTrue(finished(points));
		// 500 less 120 leaves 380, and the store's income rises by the same 120.
		assertEquals(380, row("customers", 1).getInt("integral"));
		assertEquals(120, row("stores", 1).getInt("income"));
	}

	@Test
	public void closedPayScreensNoLongerHearTheStore() throws Exception {
		signIn();
		pointsPay();
		// With every screen closed, nothing is left to react to the pushes, so no toast may
		// appear.
		Device.closeAll();
		ShadowToast.reset();
		// the store refuses points and cancels after the customer has left
		push("7");
		push("9");
		// The pause gives the pushes time to be handled before absence of a toast is asserted.
		AccountTest.pause(500);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFreeWashStoresServiceIsBoughtWithPoints() throws Exception {
		signIn();
		// The store goes to the detail screen as an extra, carrying its id, name and icon.
		Store store = new Store();
		store.setId(1);
		store.setStoreName("阿甘洗车岳麓店");
		store.setIcon("/store/1/logo.png");
		// as the home screen before it
		pastHome();
		FreeDetailActivity detail = open(FreeDetailActivity.class, new Intent().putExtra("store", store));
		final ListView services = (ListView) detail.findViewById(R.id.service_item);
		waitFor("the services", new Callable<Boolean>() {
			public Boolean call() {
				return services.getAdapter() != null && services.getAdapter().getCount() == 3;
			}
		});
		// 打蜡, 80 points
		services.getAdapter().getView(2, null, services).findViewById(R.id.buy).performClick();
		final ChitPayActivity points = Device.open(nextStarted());
		// The points screen opens with the service's price already filled in.
		assertEquals("80", text(points, R.id.payNumber));
		waitFor("the balance", new Callable<Boolean>() {
			public Boolean call() {
				return text(points, R.id.balance).contains("500积分");
			}
		});
		click(points, R.id.commit);
		latestDialog().findViewById(R.id.commit).performClick();
		typePassword("123456");
		waitForToast("交易成功");
		// 500 less 80 leaves 420; the purchase is a new io row 3 with status 0.
		assertEquals(420, row("customers", 1).getInt("integral"));
		JSONObject bought = row("io", 3);
		assertEquals("打蜡", bought.getString("itemsName"));
		assertEquals("0", bought.getString("status"));
	}

	@Test
	public void aBookingIsFinishedAtTheStoreWhichConfirmsByPush() throws Exception {
		signIn();
		// The new booking becomes orders row 3, and the pay screen shows it in its first_order
		// panel.
		assertTrue(AppointmentConnection.order("2026-12-15 10:00", 1, app(), "1"));
		final PayOneActivity pay = Device.open(new Intent(app(), PayOneActivity.class)
				.putExtra("result", DesAndBase64.encrypt("1_13900000001")));
		final View panel = pay.findViewById(R.id.first_order);
		waitFor("the booking panel", new Callable<Boolean>() {
			public Boolean call() {
				return panel.getVisibility() == View.VISIBLE;
			}
		});
		click(pay, R.id.go_finish);
		waitFor("the booking finished", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Finishing the booking stores status 2 on the server.
				return "2".equals(row("orders", 3).getString("status"));
			}
		});
		push("8");
		waitFor("the panel hidden", new Callable<Boolean>() {
			public Boolean call() {
				return panel.getVisibility() == View.GONE;
			}
		});
		push("9");
		waitForToast("店家已取消");
	}

	@Test
	public void pointsPayRefusesWhatItChecks() throws Exception {
		signIn();
		final ChitPayActivity points = pointsPay();
		click(points, R.id.commit);
		// An empty amount is refused, and 501, one over the 500 balance, gets the same toast.
		waitForToast("请确认支付的积分");
		// The reset lets the second wait match the new toast instead of the one already shown.
		ShadowToast.reset();
		type(points, R.id.payNumber, "501");
		click(points, R.id.commit);
		waitForToast("请确认支付的积分");
		// the store refuses
		type(points, R.id.payNumber, "50");
		click(points, R.id.commit);
		push("7");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog().findViewById(R.id.back) != null && latestDialog().isShowing();
			}
		});
		// Closing the refusal returns to the amount screen, so the same 50 can be committed again.
		latestDialog().findViewById(R.id.back).performClick();
		// asked again, the store accepts; a wrong password, then the customer cancels
		click(points, R.id.commit);
		push("6");
		waitFor("the confirmation", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog().findViewById(R.id.tv1) != null;
			}
		});
		latestDialog().findViewById(R.id.commit).performClick();
		typePassword("654321");
		waitForToast("密码错误");
		latestDialog().findViewById(R.id.cancle).performClick();
		waitForToast("交易已取消");
		// The wrong password and the cancel leave the balance at 500.
		assertEquals(500, row("customers", 1).getInt("integral"));
	}

	@Test
	public void pointsPayNeedsAPayPassword() throws Exception {
		// customer 2 has set none
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("customId", DesAndBase64.encrypt("2")).commit();
		// The points screen is opened directly with the extras that payOne would pass; customer 2
		// is warned on opening and again on commit.
		ChitPayActivity points = Device.open(new Intent(app(), ChitPayActivity.class).putExtra("activity", "payOne")
				.putExtra("storeId", 1).putExtra("phone", "13900000001"));
		waitForToast("请设置支付密码");
		ShadowToast.reset();
		type(points, R.id.payNumber, "10");
		click(points, R.id.commit);
		waitForToast("请设置支付密码");
	}
}
