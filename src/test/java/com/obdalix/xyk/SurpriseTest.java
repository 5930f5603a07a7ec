package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.agan.R;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.LuckyActivity;
import com.obdalix.xyk.activity.QuestionsActivity;
import com.obdalix.xyk.activity.ShakeRedEnvelopActivity;
import com.obdalix.xyk.activity.SupriseActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The surprise section: reached from the bottom bar, its carousel of the city's ads, its three tiles. */
public class SurpriseTest extends AppTest {

	@Test
	public void bottomBarOpensTheSectionWithTheCitysAdsAndItsGames() throws Exception {
		signIn();
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.suprise);
		final SupriseActivity s = stubhost.Device.open(nextStarted());
		final ViewPager pager = (ViewPager) s.findViewById(R.id.pager);
		// 长沙市's surprise slots (pages 5-8) are the pink, purple, teal and olive placeholders of album/bidAd
		final int[] surprise = { 0xc01050, 0x7010a0, 0x0090a0, 0xa0b020 };
		final boolean[] seen = new boolean[4];
		// turned on slide by slide, every slide shows its own ad
		waitFor("every slide showing its surprise ad", new Callable<Boolean>() {
			public Boolean call() {
				int page = pager.getCurrentItem();
				ImageView iv = (ImageView) pager.findViewWithTag(page);
				if (iv.getDrawable() instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
					if ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf0f0f0) == surprise[page % 4]) {
						seen[page % 4] = true;
						pager.setCurrentItem(page + 1);
					}
				}
				return seen[0] && seen[1] && seen[2] && seen[3];
			}
		});
		click(s, R.id.redPacket);
		assertEquals(ShakeRedEnvelopActivity.class.getName(), nextScreen());
		click(s, R.id.answer);
		assertEquals(QuestionsActivity.class.getName(), nextScreen());
		click(s, R.id.lucky);
		assertEquals(LuckyActivity.class.getName(), nextScreen());
	}
}
