/*
 * Robolectric tests that drive the login, registration, forgotten-password and change-password
 * screens through their views against a stub server. After each action they check both the
 * server's stored records, read from StubServer.dump, and the encrypted values the app saves in
 * the "config" preferences. Helpers decode those saved values, look up customers and sent codes in
 * the dump, simulate taps with real touch events, and wait for toasts or the start of the
 * 60-second countdown. Each validation test walks a form's checks in the order the screen applies
 * them, so its sequence of expected toasts encodes that order.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.example.agan.R;
import com.obdalix.xyk.activity.AccountActivity;
import com.obdalix.xyk.activity.ForgetPasswordActivity;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.LoginActivity;
import com.obdalix.xyk.activity.RegisterActivity;
import com.obdalix.xyk.activity.SettingActivity;
import com.obdalix.xyk.encrypt.DesAndBase64;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubhost.Device;
import stubserver.StubServer;

/** The account: log in, register, reset a forgotten password, change the login password. */
public class AccountTest extends AppTest {

	/**
	 * A number the server has no customer for until a test registers it.
	 */
	private static final String NEW_PHONE = "13800000009";

	/**
	 * The preferences file where the app keeps its login state; tests write to it to stage a saved
	 * login and read it back to check one.
	 */
	static SharedPreferences config() {
		return app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	static String saved(String key) {
		// Values are stored encrypted with DesAndBase64, so every read goes through decrypt.
		return DesAndBase64.decrypt(config().getString(key, ""));
	}

	/** The server's record of a customer, or null. */
	static JSONObject customer(String phone) throws Exception {
		// A linear scan of the dump's customers array for a matching phone.
		JSONArray all = new JSONObject(StubServer.dump()).getJSONArray("customers");
		for (int i = 0; i < all.length(); i++) {
			if (phone.equals(all.getJSONObject(i).getString("phone"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The code the server sent by SMS ("sms:" or "reset:" + phone). */
	static String sentCode(String key) throws Exception {
		// getString throws if no code was recorded for the key, which fails the test instead of
		// letting it type a wrong code.
		return new JSONObject(StubServer.dump()).getJSONObject("codes").getString(key);
	}

	/** A finger's tap: only a clickable view answers it. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a down event and an up event 50 ms later at the view's centre. Unlike
		// performClick, this goes through touch handling, so a disabled or non-clickable view does
		// nothing.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
		// Runs the main looper's queued work so the tap's effects are visible before the method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pause(long ms) throws Exception {
		// The condition never holds, so the device is simply left to run for ms.
		Device.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, ms);
	}

	/** Taps a view and waits for the toast it gives. */
	static void expect(Activity a, int id, String toast) throws Exception {
		// Clears earlier toasts so that only a toast caused by this tap can satisfy the wait.
		ShadowToast.reset();
		tap(a.findViewById(id));
		waitForToast(toast);
	}

	static void waitForCountdown(final Activity a, final int button) throws Exception {
		waitFor("the 60 s countdown", new Callable<Boolean>() {
			public Boolean call() {
				// Accepting 59 as well covers a tick that happens before the check.
				return text(a, button).matches("(60|59)秒");
			}
		});
	}

	/**
	 * The free button on the home screen leads to login. After logging in, home comes next, and
	 * the phone, the password and customer id 1 are all saved.
	 */
	@Test
	public void logInFromHomeKeepsTheLogin() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.free);
		LoginActivity login = Device.open(nextStarted());
		type(login, R.id.login_username, PHONE);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_login);
		assertEquals(HomeActivity.class.getName(), nextScreen());
		// Reading through decrypt also shows that the saved values round-trip through the
		// encryption.
		assertEquals(PHONE, saved("userName"));
		assertEquals(PASSWORD, saved("passWord"));
		assertEquals("1", saved("customId"));
	}

	@Test
	public void savedLoginLogsInByItself() throws Exception {
		// A staged, encrypted saved login is enough for LoginActivity to sign in with no typing.
		config().edit().putString("userName", DesAndBase64.encrypt(PHONE))
				.putString("passWord", DesAndBase64.encrypt(PASSWORD)).commit();
		open(LoginActivity.class);
		assertEquals(HomeActivity.class.getName(), nextScreen());
		assertEquals("1", saved("customId"));
	}

	/**
	 * A stale saved password fails, and the login then typed by hand replaces it.
	 */
	@Test
	public void wrongPasswordThenTheRightOneIsKept() throws Exception {
		// saved credentials that no longer hold: the auto-login fails
		config().edit().putString("userName", DesAndBase64.encrypt(PHONE))
				.putString("passWord", DesAndBase64.encrypt("000000")).commit();
		LoginActivity login = open(LoginActivity.class);
		// The failed auto-login reports through a toast and leaves the login screen open.
		waitForToast("账号或密码错误");
		// a short phone number is ignored
		type(login, R.id.login_username, "1380000");
		type(login, R.id.login_password, PASSWORD);
		ShadowToast.reset();
		click(login, R.id.login_login);
		// No toast within a second means the app rejected the short number without any message.
		pause(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, PHONE);
		click(login, R.id.login_login);
		assertEquals(HomeActivity.class.getName(), nextScreen());
		// The password that worked replaces the wrong one saved earlier.
		assertEquals(PASSWORD, saved("passWord"));
	}

	/**
	 * Registration opens with a terms dialog that must be dismissed through its commit button; the
	 * code typed is the one the server recorded under "sms:" plus the phone.
	 */
	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.titlebar_image_right);
		RegisterActivity reg = Device.open(nextStarted());
		Dialog terms = latestDialog();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.commit).performClick();
		assertFalse(terms.isShowing());
		type(reg, R.id.new_phone_number, NEW_PHONE);
		click(reg, R.id.register_getcode);
		waitForCountdown(reg, R.id.register_getcode);
		type(reg, R.id.register_code, sentCode("sms:" + NEW_PHONE));
		type(reg, R.id.register_password, "abc123");
		((CheckBox) reg.findViewById(R.id.agreen)).setChecked(true);
		click(reg, R.id.register_btn);
		waitForToast("注册成功");
		// The server's record holds exactly the password that was typed.
		assertEquals("abc123", customer(NEW_PHONE).getString("password"));
		// the login screen logs in with what was registered
		Device.open(nextStarted());
		// Login then signs in by itself with the registered number and saves it.
		assertEquals(HomeActivity.class.getName(), nextScreen());
		assertEquals(NEW_PHONE, saved("userName"));
	}

	/**
	 * Each tap reveals the next failed check, so the calls follow the screen's order: phone
	 * missing, phone taken, format, code missing, code wrong, terms, then password length, where
	 * five characters are refused.
	 */
	@Test
	public void registerChecksInOrder() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class);
		latestDialog().dismiss();
		expect(reg, R.id.register_btn, "请输入手机号码");
		type(reg, R.id.new_phone_number, PHONE);
		expect(reg, R.id.register_getcode, "手机号码已被注册");
		type(reg, R.id.new_phone_number, "1380000");
		// A seven-digit number makes getcode ask for a phone number, while the register button
		// calls it malformed, so the two buttons check the number differently.
		expect(reg, R.id.register_getcode, "请输入手机号码");
		expect(reg, R.id.register_btn, "手机号码格式有误");
		type(reg, R.id.new_phone_number, NEW_PHONE);
		expect(reg, R.id.register_btn, "请输入验证码");
		// Requests a real code so that the later code check can pass.
		tap(reg.findViewById(R.id.register_getcode));
		waitForCountdown(reg, R.id.register_getcode);
		type(reg, R.id.register_code, "x");
		expect(reg, R.id.register_btn, "验证码错误");
		type(reg, R.id.register_code, sentCode("sms:" + NEW_PHONE));
		expect(reg, R.id.register_btn, "您需要同意服务条款，才能注册");
		tap(reg.findViewById(R.id.agreen));
		type(reg, R.id.register_password, "12345");
		expect(reg, R.id.register_btn, "密码长度有误");
		// None of the failed attempts created a customer.
		assertNull(customer(NEW_PHONE));
	}

	/**
	 * Login closes when the forgotten-password screen opens; after the reset, login comes back and
	 * the new password works there.
	 */
	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login_forget);
		assertTrue(finished(login));
		ForgetPasswordActivity forget = Device.open(nextStarted());
		type(forget, R.id.register_phone_number, PHONE);
		click(forget, R.id.getcode);
		waitForCountdown(forget, R.id.getcode);
		type(forget, R.id.code, sentCode("reset:" + PHONE));
		type(forget, R.id.new_password, "newpass1");
		click(forget, R.id.find_password);
		waitForToast("密码修改成功");
		assertEquals("newpass1", customer(PHONE).getString("password"));
		login = Device.open(nextStarted());
		type(login, R.id.login_username, PHONE);
		type(login, R.id.login_password, "newpass1");
		click(login, R.id.login_login);
		assertEquals(HomeActivity.class.getName(), nextScreen());
	}

	@Test
	public void resetChecks() throws Exception {
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		expect(forget, R.id.find_password, "请输入手机号码");
		expect(forget, R.id.getcode, "请输入手机号码");
		type(forget, R.id.register_phone_number, "13900000099");
		// An unknown number fails at the code request.
		expect(forget, R.id.getcode, "验证码获取失败");
		type(forget, R.id.register_phone_number, PHONE);
		expect(forget, R.id.find_password, "请输入验证码");
		type(forget, R.id.code, "x");
		expect(forget, R.id.find_password, "验证码输入错误");
		click(forget, R.id.getcode);
		waitForCountdown(forget, R.id.getcode);
		type(forget, R.id.code, sentCode("reset:" + PHONE));
		expect(forget, R.id.find_password, "请输入新密码");
		// The failed checks left the password unchanged.
		assertEquals(PASSWORD, customer(PHONE).getString("password"));
		// closed, the screen no longer warns of a lost network
		Device.closeAll();
		ShadowToast.reset();
		// Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates losing the
		// connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A short pause lets any receiver run before the toast check.
		pause(200);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Settings leads to the account screen, which shows the phone. Success returns to settings and
	 * updates both the server record and the saved encrypted password.
	 */
	@Test
	public void changeLoginPassword() throws Exception {
		signIn();
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.account);
		AccountActivity account = Device.open(nextStarted());
		assertEquals(PHONE, text(account, R.id.userName));
		type(account, R.id.oldPassword, PASSWORD);
		type(account, R.id.newPassword, "abcdef");
		type(account, R.id.renewPassword, "abcdef");
		click(account, R.id.finish);
		waitForToast("密码修改成功");
		assertEquals(SettingActivity.class.getName(), nextScreen());
		assertEquals("abcdef", customer(PHONE).getString("password"));
		assertEquals("abcdef", saved("passWord"));
	}

	/**
	 * Blank fields are checked first, then the old password, then whether the two new entries
	 * match, then whether the new password differs from the old.
	 */
	@Test
	public void changePasswordChecks() throws Exception {
		signIn();
		AccountActivity account = open(AccountActivity.class);
		expect(account, R.id.finish, "请输入原密码");
		type(account, R.id.oldPassword, "654321");
		expect(account, R.id.finish, "请输入新密码");
		type(account, R.id.newPassword, "abcdef");
		expect(account, R.id.finish, "请确认密码");
		type(account, R.id.renewPassword, "abcdeg");
		// With the old password wrong and the new pair mismatched, the old-password error is
		// reported.
		expect(account, R.id.finish, "原密码输入错误");
		type(account, R.id.oldPassword, PASSWORD);
		expect(account, R.id.finish, "新设置密码不一致");
		type(account, R.id.newPassword, PASSWORD);
		type(account, R.id.renewPassword, PASSWORD);
		expect(account, R.id.finish, "新旧密码不能一致");
		// No failed attempt changed the stored password.
		assertEquals(PASSWORD, customer(PHONE).getString("password"));
	}
}
