/*
 * Exercises the personal centre and the screens it leads to, using helpers that stand in for the
 * outside apps. pickFromGallery and takePhoto take the screen's pending start-for-result request,
 * check its action and feed a result back. They then drain the main looper, so the screen has
 * handled the result before the test goes on. mine signs in, passes the home screen and waits for
 * both the profile text and the server's avatar, so every test that uses it starts from a fully
 * loaded screen. Server state is checked by parsing StubServer's dump. Avatar colours are compared
 * through centre, which samples the middle pixel and drops the low bits, so images that have been
 * re-encoded still match.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.example.agan.R;
import com.obdalix.xyk.activity.CollectStoreActivity;
import com.obdalix.xyk.activity.EvaluateActivity;
import com.obdalix.xyk.activity.HelpActivity;
import com.obdalix.xyk.activity.IntegralActivity;
import com.obdalix.xyk.activity.MineActivity;
import com.obdalix.xyk.activity.MyChitActivity;
import com.obdalix.xyk.activity.MyOrderActivity;
import com.obdalix.xyk.activity.SettingActivity;
import com.obdalix.xyk.activity.UserFeedBackActivity;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Device;
import stubserver.StubServer;

/** The personal centre: its header and rows, the avatar, feedback, help and the violation lookup. */
public class MineTest extends AppTest {

	/** Signs in and, past the home screen (which sets up the image loader), opens the personal centre. */
	static MineActivity mine() throws Exception {
		signIn();
		pastHome();
		// centre masks with 0xf0f0f0, so 0x008070 accepts any avatar whose middle channels fall in
		// those 16-value bins.
		final MineActivity mine = open(MineActivity.class);
		// the avatar is the server's album/customer/1/avatar.png (teal)
		waitFor("the profile and avatar", new Callable<Boolean>() {
			public Boolean call() {
				ImageView icon = (ImageView) mine.findViewById(R.id.my_icon);
				return "张三".equals(text(mine, R.id.mine_name)) && icon.getDrawable() instanceof BitmapDrawable
						&& centre(icon) == 0x008070;
			}
		});
		return mine;
	}

	/** The customer as the server now holds him. */
	static JSONObject customer(int index) throws Exception {
		// The index is zero-based, so index 0 is the first stored customer; LuckyTest's customer
		// takes a one-based id instead.
		return new JSONObject(StubServer.dump()).getJSONArray("customers").getJSONObject(index);
	}

	/** Opens the screen the activity asked for. */
	static Activity follow(Activity from) throws Exception {
		// Takes the intent the app most recently started and opens it as a running activity.
		return Device.open(nextStarted());
	}

	/** Hands the result the finished screen set back to the screen that asked for it. */
	static void back(Activity from, Activity to) {
		// A result is handed back only once the target screen is finishing, which matches Android,
		// where a result arrives when the started activity ends.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static Bitmap picture(int color, int w, int h) {
		// A solid ARGB_8888 bitmap of one colour, so any pixel, including the centre, holds that
		// colour.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The mask drops alpha and keeps the top four bits of each channel: 0xff2888d8 becomes
		// 0x2080d0 (0x28 to 0x20, 0x88 to 0x80, 0xd8 to 0xd0).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf0f0f0;
	}

	/** Answers the screen's request to the gallery with a picture of the gallery, as the gallery app would. */
	static void pickFromGallery(Activity a, Bitmap picture) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the gallery item carries the exact colours, and only the app's own
		// re-encoding can change them.
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		pickFromGallery(a, png.toByteArray());
	}

	/** The same with any item of the gallery, given as the bytes of its file. */
	static void pickFromGallery(Activity a, byte[] item) {
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult asked = s.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// A random id under the media images path forms the content URI, and the bytes registered
		// next are what the screen reads when it opens that URI.
		Uri uri = Uri.parse("content://media/external/images/media/" + new Random().nextInt(1000));
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(item));
		s.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Idling runs the screen's result handling and anything it posts, so effects are in place
		// before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the screen's request to the camera with a photo, as the camera app would (a bitmap in "data"). */
	static void takePhoto(Activity a, Bitmap photo) {
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult asked = s.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The camera's small-photo form is used here: the bitmap itself travels in the data extra
		// rather than as a file.
		s.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sdCard(boolean mounted) {
		// MEDIA_REMOVED is how the screen sees a missing card.
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	@Test
	public void personalCentreShowsTheProfileAndOpensItsRows() throws Exception {
		MineActivity mine = mine();
		assertEquals("贡献度3", text(mine, R.id.mine_gxd));
		assertEquals("湘A12345", text(mine, R.id.mine_license));
		int[] rows = { R.id.integral, R.id.chit, R.id.setting, R.id.collection, R.id.order, R.id.feedback, R.id.evaluate,
				R.id.help, R.id.weizhang };
		Class<?>[] screens = { IntegralActivity.class, MyChitActivity.class, SettingActivity.class,
				CollectStoreActivity.class, MyOrderActivity.class, UserFeedBackActivity.class, EvaluateActivity.class,
				HelpActivity.class, com.deahu.activity.MainActivity.class };
		// rows and screens are parallel arrays, and each row must start exactly the screen at the
		// same index.
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i]);
			assertEquals(screens[i].getName(), nextScreen());
		}
	}

	@Test
	public void helpAndViolationLookupOpen() throws Exception {
		HelpActivity help = open(HelpActivity.class);
		assertEquals("帮助", text(help, R.id.title_name));
		Activity lookup = open(com.deahu.activity.MainActivity.class);
		// The violation lookup must open without finishing itself straight away.
		assertFalse(finished(lookup));
	}

	/** Native graphics, as the app's host runs: the saved JPEG is decoded from its file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheGalleryIsUploadedAndShown() throws Exception {
		final MineActivity mine = mine();
		sdCard(true);
		click(mine, R.id.my_icon);
		// Clicking the avatar shows a choice dialog; its photo entry starts the gallery request
		// that pickFromGallery answers.
		latestDialog().findViewById(R.id.photo).performClick();
		// a blue that a JPEG keeps within centre()'s bins
		pickFromGallery(mine, picture(0xff2888d8, 200, 200));
		waitFor("the new avatar", new Callable<Boolean>() {
			public Boolean call() {
				return centre((ImageView) mine.findViewById(R.id.my_icon)) == 0x2080d0;
			}
		});
		String photo = customer(0).getString("photo");
		// The saved name must be 8 digits, an underscore, 6 digits and .jpg, replacing the seeded
		// avatar.png.
		assertTrue(photo, photo.matches("\\d{8}_\\d{6}\\.jpg"));
		// The dump escapes slashes inside JSON strings, so they are unescaped before looking for
		// the path under customer 1.
		assertTrue(StubServer.dump().replace("\\/", "/").contains("/customer/1/" + photo));
		// reopened, 我的 shows the avatar saved on the phone
		final MineActivity again = open(MineActivity.class);
		waitFor("the saved avatar", new Callable<Boolean>() {
			public Boolean call() {
				return centre((ImageView) again.findViewById(R.id.my_icon)) == 0x2080d0;
			}
		});
	}

	@Test
	public void cameraPhotoIsShrunkBeforeUploadAndNeedsAnSdCard() throws Exception {
		final MineActivity mine = mine();
		// a noisy 1000x1000 photo: far over 400 KB as a JPEG
		Bitmap photo = picture(0, 1000, 1000);
		// A fixed seed makes the noise identical on every run, and noise is what keeps the JPEG
		// large.
		Random r = new Random(1);
		int[] px = new int[1000 * 1000];
		for (int i = 0; i < px.length; i++) {
			px[i] = 0xff000000 | r.nextInt(0xffffff);
		}
		photo.setPixels(px, 0, 1000, 0, 0, 1000, 1000);
		sdCard(false);
		click(mine, R.id.my_icon);
		latestDialog().findViewById(R.id.camera).performClick();
		takePhoto(mine, photo);
		// With no card the flow stops at the toast, and the server still holds the seeded
		// avatar.png.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertEquals("avatar.png", customer(0).getString("photo"));

		sdCard(true);
		click(mine, R.id.my_icon);
		latestDialog().findViewById(R.id.camera).performClick();
		takePhoto(mine, photo);
		waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !"avatar.png".equals(customer(0).getString("photo"));
			}
		});
		String saved = app().getSharedPreferences("config", 0).getString("iconPath", "");
		// The copy kept on the phone sits under forrest2 under the server's file name, so that
		// file is the one that was sent.
		assertTrue(saved.endsWith("/forrest2/" + customer(0).getString("photo")));
		Bitmap sent = BitmapFactory.decodeFile(saved);
		// The shrunk image is narrower than the 1000-pixel original and stays square.
		assertTrue(sent.getWidth() < 1000 && sent.getWidth() == sent.getHeight());
	}

	@Test
	public void feedbackIsSentWithThePhoneAndAnEmptyOneIsNot() throws Exception {
		signIn();
		UserFeedBackActivity fb = open(UserFeedBackActivity.class);
		// This first submit has empty advice; the count checked at the end shows that nothing was
		// sent for it.
		click(fb, R.id.submit);
		type(fb, R.id.advice, "洗车等候区希望有空调");
		click(fb, R.id.agreen);
		click(fb, R.id.submit);
		waitForToast("谢谢您的反馈");
		assertEquals("", text(fb, R.id.advice));
		// The first feedback row must carry the typed text, the signed-in phone and customer id 1.
		JSONObject saved = new JSONObject(StubServer.dump()).getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("洗车等候区希望有空调", saved.getString("content"));
		assertEquals(PHONE, saved.getString("phone"));
		assertEquals(1, saved.getInt("customerId"));
		// Exactly one stored row proves that the empty submit was not sent.
		assertEquals(1, new JSONObject(StubServer.dump()).getJSONArray("feedbacks").length());
	}
}
