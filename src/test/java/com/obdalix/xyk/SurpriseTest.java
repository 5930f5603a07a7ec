/*
 * Tests the surprise section, reached from Home's bottom bar. Its carousel must show the city's
 * surprise ads, and each of its three tiles must start its own game screen. The second test reads
 * SupriseActivity's private pagerThread and requires it to end within 5 s of closeAll. It runs
 * once with the device's last GPS position and once with none.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.example.agan.R;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.LuckyActivity;
import com.obdalix.xyk.activity.QuestionsActivity;
import com.obdalix.xyk.activity.ShakeRedEnvelopActivity;
import com.obdalix.xyk.activity.SupriseActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Device;

/** The surprise section: reached from the bottom bar, its carousel of the city's ads, its three tiles. */
public class SurpriseTest extends AppTest {

	@Test
	public void bottomBarOpensTheSectionWithTheCitysAdsAndItsGames() throws Exception {
		signIn();
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.suprise);
		final SupriseActivity s = stubhost.Device.open(nextStarted());
		ViewPager pager = (ViewPager) s.findViewById(R.id.pager);
		// 长沙市's surprise slots (pages 5-8) are the pink, purple, teal and olive placeholders of album/bidAd
		int[] surprise = { 0xc01050, 0x7010a0, 0x0090a0, 0xa0b020 };
		waitForEverySlide("surprise ad", pager, surprise);
		click(s, R.id.redPacket);
		assertEquals(ShakeRedEnvelopActivity.class.getName(), nextScreen());
		click(s, R.id.answer);
		assertEquals(QuestionsActivity.class.getName(), nextScreen());
		click(s, R.id.lucky);
		assertEquals(LuckyActivity.class.getName(), nextScreen());
	}

	/** Leaving the section ends its carousel, whether the device knows its position or not (location off). */
	@Test
	public void leavingTheSectionEndsItsCarousel() throws Exception {
		signIn();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The first pass keeps the current last-known GPS fix. The second sets null, which is how
		// location being off is simulated.
		for (Location position : new Location[] { lm.getLastKnownLocation(LocationManager.GPS_PROVIDER), null }) {
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
			SupriseActivity s = open(SupriseActivity.class);
			// The thread is captured before closing, because it is the object whose end is
			// checked.
			Thread carousel = ReflectionHelpers.getField(s, "pagerThread");
			Device.closeAll();
			// join waits up to 5 s, and a thread still running after that fails the assertion.
			carousel.join(5000);
			assertFalse(carousel.isAlive());
		}
	}
}
