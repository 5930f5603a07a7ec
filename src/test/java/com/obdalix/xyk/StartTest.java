/*
 * Checks the launch path. On its first run the splash starts itself again and finishes; the second
 * splash counts down and opens Home with the fromFlush flag. Home's ad carousel must show the
 * located district's ads, and must stop when Home is destroyed, even before a location has
 * arrived.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.agan.R;
import com.obdalix.xyk.activity.FlushActivity;
import com.obdalix.xyk.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash, and the home screen with the region's ads. */
public class StartTest extends AppTest {

	@Test
	public void splashCountsDownAndOpensHome() throws Exception {
		FlushActivity first = open(FlushActivity.class);
		// the first run restarts the splash
		Intent again = nextStarted();
		assertEquals(FlushActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(finished(first));
		final FlushActivity splash = open(FlushActivity.class, again);
		waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				// The countdown text is polled until it shows 1, 2 or 3 seconds left. After that,
				// Home must be the next screen started.
				return text(splash, R.id.tv).matches("[123]秒跳过");
			}
		});
		Intent home = nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("fromFlush", false));
	}

	@Test
	public void homeLeftBeforeItsLocationStopsItsCarousel() throws Exception {
		// Only create runs, so Home is destroyed before it has started or received a location.
		// assertStill checks that its pager no longer turns.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
		home.destroy();
		assertStill(pager);
	}

	@Test
	public void homeCarouselShowsTheRegionsAds() throws Exception {
		final HomeActivity home = open(HomeActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// 长沙市岳麓区's slider ads are the red, green, blue and orange placeholders of stubs/server/album/bidAd
		int[] region = { 0xd02020, 0x308030, 0x1070d0, 0xf07000 };
		waitForEverySlide("regional ad", pager, region);
	}
}
