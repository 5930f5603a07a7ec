package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.example.agan.R;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.LuckyActivity;
import com.obdalix.xyk.activity.QuestionsActivity;
import com.obdalix.xyk.activity.ShakeRedEnvelopActivity;
import com.obdalix.xyk.activity.SupriseActivity;


import org.junit.Test;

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
}
