package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.agan.R;
import com.obdalix.xyk.activity.FlushActivity;
import com.obdalix.xyk.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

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
				return text(splash, R.id.tv).matches("[123]秒跳过");
			}
		});
		Intent home = nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("fromFlush", false));
	}

	@Test
	public void homeCarouselShowsTheRegionsAds() throws Exception {
		final HomeActivity home = open(HomeActivity.class);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// 长沙市岳麓区's slider ads are the red, green, blue and orange placeholders of stubs/server/album/bidAd
		final int[] region = { 0xd02020, 0x308030, 0x1070d0, 0xf07000 };
		final boolean[] seen = new boolean[4];
		// turned on slide by slide, every slide shows its own ad
		waitFor("every slide showing its regional ad", new Callable<Boolean>() {
			public Boolean call() {
				int page = pager.getCurrentItem();
				ImageView iv = (ImageView) pager.findViewWithTag(page);
				if (iv.getDrawable() instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
					if ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf0f0f0) == region[page % 4]) {
						seen[page % 4] = true;
						pager.setCurrentItem(page + 1);
					}
				}
				return seen[0] && seen[1] && seen[2] && seen[3];
			}
		});
	}
}
