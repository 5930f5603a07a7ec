/*
 * Drives the settings screens on Robolectric through the AppTest helpers it extends. Pay-password
 * tests reach the screen through openPayPassword, which signs in, waits for Mine to load the
 * profile and then taps through Setting, and fill it with typeDigits, which follows the focus from
 * box to box. They then check the payPwd the server keeps. Update tests use offerUpdate, which
 * binds the "com.xyk.myService" action to a MyService built here, so that Setting's update check
 * offers version 1.1. waitForVersionDialog polls for the dialog's notice text.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.agan.GiftActivity;
import com.example.agan.R;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.MineActivity;
import com.obdalix.xyk.activity.PayPasswordSettingActivity;
import com.obdalix.xyk.activity.SettingActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.service.MyService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubhost.Device;

/** The settings: log out, the pay password, checking for and installing an update. */
public class SettingsTest extends AppTest {

	private static final int[] PAY_BOXES = { R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.s6, R.id.r1, R.id.r2,
			R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.q1, R.id.q2, R.id.q3, R.id.q4, R.id.q5, R.id.q6 };

	@Test
	public void logOutClearsTheLoginAndClosesEveryScreen() throws Exception {
		signIn();
		// Home is opened below Setting so that the test proves logout closes every screen, not
		// only the one where it was pressed.
		HomeActivity home = open(HomeActivity.class);
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.exit);
		// The exit button only asks for confirmation in a dialog, and the logout happens when that
		// dialog's commit button is clicked.
		latestDialog().findViewById(R.id.commit).performClick();
		assertTrue(AccountTest.config().getAll().isEmpty());
		assertTrue(finished(home));
		assertTrue(finished(setting));
	}

	/** Mine loads the profile with the pay password, then Setting opens the pay password screen. */
	private PayPasswordSettingActivity openPayPassword() throws Exception {
		signIn();
		// MineConnection.customer is a static field. Nulling it means the wait below can only end
		// once Mine has loaded the profile again; a profile left from an earlier test would end
		// the wait at once.
		MineConnection.customer = null;
		open(MineActivity.class);
		waitFor("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return MineConnection.customer != null;
			}
		});
		click(open(SettingActivity.class), R.id.pay_password);
		// Setting only asks Android to start the pay-password screen, so Device.open builds that
		// screen from the recorded intent.
		return Device.open(nextStarted());
	}

	/** Types the digits as a user: into the box that has the focus, which then moves on. */
	private static void typeDigits(PayPasswordSettingActivity a, String digits) {
		// Only s1 is focused by hand. The screen itself must move the focus after each digit, or
		// later digits would overwrite the same box.
		a.findViewById(R.id.s1).requestFocus();
		for (char c : digits.toCharArray()) {
			// Robolectric's getCurrentFocus answers what it is told: tell it where the focus is
			View focused = a.getWindow().getDecorView().findFocus();
			shadowOf(a).setCurrentFocus(focused);
			((EditText) focused).setText(String.valueOf(c));
		}
	}

	@Test
	public void changePayPassword() throws Exception {
		PayPasswordSettingActivity pay = openPayPassword();
		// The 18 digits go in focus order: s1 to s6 take the old password 123456, r1 to r6 the new
		// one, and q1 to q6 its repeat.
		typeDigits(pay, "123456" + "654321" + "654321");
		// q6 holding "1", the last of the 18 digits, shows the focus travelled through every box
		// to the final one.
		assertEquals("1", text(pay, R.id.q6));
		click(pay, R.id.commit);
		waitForToast("设置成功");
		// The server's record proves the change: payPwd goes from 123456 to 654321.
		assertEquals("654321", AccountTest.customer(PHONE).getString("payPwd"));
	}

	@Test
	public void payPasswordChangesBeforeMineLoadedTheProfileAndAGiftTakesTheNewOne() throws Exception {
		// Home's update dialog opens Setting before 我的 has loaded the profile
		signIn();
		// With the profile cleared and Mine never opened, the pay-password screen must still save
		// the change without Mine's data.
		MineConnection.customer = null;
		click(open(SettingActivity.class), R.id.pay_password);
		PayPasswordSettingActivity pay = Device.open(nextStarted());
		typeDigits(pay, "123456" + "654321" + "654321");
		click(pay, R.id.commit);
		waitForToast("设置成功");
		// The gift below must accept 654321, which shows the gift check uses the new password and
		// not an old cached one.
		final GiftActivity gift = open(GiftActivity.class);
		PointsTest.friend(gift, "13800000001");
		// car_number becoming visible marks that the lookup of friend 13800000001 has returned.
		waitFor("the friend", new Callable<Boolean>() {
			public Boolean call() {
				return gift.findViewById(R.id.car_number).getVisibility() == View.VISIBLE;
			}
		});
		type(gift, R.id.integral, "50");
		type(gift, R.id.password, "654321");
		click(gift, R.id.commit);
		waitForToast("赠送成功");
	}

	@Test
	public void payPasswordChecks() throws Exception {
		PayPasswordSettingActivity pay = openPayPassword();
		// Committing with every box empty is refused before any password is compared.
		AccountTest.expect(pay, R.id.commit, "请确认您填写的内容");
		typeDigits(pay, "111111" + "654321" + "654321");
		AccountTest.expect(pay, R.id.commit, "原密码错误");
		// After a wrong old password the boxes are cleared. s1, r1 and q6 sample each of the three
		// groups, and their empty concatenation shows all three are blank, so the next typeDigits
		// starts from clean boxes.
		assertEquals("", text(pay, R.id.s1) + text(pay, R.id.r1) + text(pay, R.id.q6));
		typeDigits(pay, "123456" + "654321" + "654320");
		AccountTest.expect(pay, R.id.commit, "新密码设置不一致");
		// Neither refused attempt changed the stored password.
		assertEquals("123456", AccountTest.customer(PHONE).getString("payPwd"));
	}

	@Test
	public void homeOffersTheUpdateOnStart() throws Exception {
		// The fromFlush extra is what the splash sends Home, as StartTest checks. Opened with it,
		// Home must show the new-version dialog without any tap.
		open(HomeActivity.class, new Intent().putExtra("fromFlush", true));
		waitFor("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = latestDialog();
				return d != null && d.isShowing() && "发现新版本".equals(((TextView) d.findViewById(R.id.notice)).getText().toString());
			}
		});
		View update = latestDialog().findViewById(R.id.commit);
		assertEquals("立即更新", ((TextView) update).getText().toString());
		update.performClick();
		// Accepting the update only opens Setting; the download itself is offered there, as
		// offerUpdate and the download tests show.
		assertEquals(SettingActivity.class.getName(), nextScreen());
	}

	/** Setting's update check offers version 1.1; Android binds the service the manifest declares for the action. */
	private static void offerUpdate() throws Exception {
		// The package is set so that the lookup matches only this app's services. The assertion
		// proves the manifest declares MyService for the action.
		Intent bind = new Intent("com.xyk.myService").setPackage(app().getPackageName());
		ResolveInfo found = app().getPackageManager().resolveService(bind, 0);
		assertEquals(MyService.class.getName(), found.serviceInfo.name);
		// Robolectric does not start a service when it is bound, so the service is created here
		// and its binder registered for this exact intent. Setting's bindService then receives
		// MyService's binder.
		MyService service = Robolectric.buildService(MyService.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), MyService.class), service.onBind(bind));
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.update);
		// upToDateSaysSo gets the opposite answer from the same check by raising the installed
		// version code to 2.
		waitForVersionDialog("最新版1.1");
	}

	@Test
	public void downloadTheUpdateAndInstallIt() throws Exception {
		offerUpdate();
		View download = latestDialog().findViewById(R.id.download);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		// The install intent comes only after the download, so the file it names must already be
		// complete. It is compared byte for byte with the apk the server serves.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/agan.apk").toPath()), Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 carries the download progress.
		// aDownloadWithoutNetworkSaysSoAndLeavesNoNotice checks that the same id stays empty.
		Notification progress = shadowOf(nm).getNotification(0);
		assertEquals("下载进度", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aDownloadWithoutNetworkSaysSoAndLeavesNoNotice() throws Exception {
		offerUpdate();
		// The network goes off after the offer, so the version check has already succeeded and
		// only the download can fail.
		offline(true);
		latestDialog().findViewById(R.id.download).performClick();
		waitForToast("网络异常");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void upToDateSaysSo() throws Exception {
		// Writing into Robolectric's mutable PackageInfo changes the version code the app reads
		// for itself. A code of 2 is enough for the check to report it is up to date.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.update);
		waitForVersionDialog("已是最新版本");
		// With nothing to download, the download button is hidden.
		assertEquals(View.GONE, latestDialog().findViewById(R.id.download).getVisibility());
	}

	/**
	 * Polls until the newest dialog is showing the given notice. A dialog that is showing a
	 * different notice keeps the wait going.
	 */
	private static void waitForVersionDialog(final String notice) throws Exception {
		waitFor("the version dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = latestDialog();
				return d != null && d.isShowing() && notice.equals(((TextView) d.findViewById(R.id.notice)).getText().toString());
			}
		});
	}
}
