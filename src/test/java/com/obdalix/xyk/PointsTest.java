/*
 * Drives the points screen, the gift screen and the voucher list through their views. It checks
 * both what they display and what the stub server's customer records hold afterwards. Each test
 * signs in through MineTest.mine() or signIn(), opens or follows to an activity, then works it
 * with the AppTest helpers. Fields filled from the network are polled with waitFor, since they
 * arrive after the screen opens. The seeded balances assumed are 500 points for the first customer
 * and 20 for the second.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.example.agan.GiftActivity;
import com.example.agan.R;
import com.obdalix.xyk.activity.IntegralActivity;
import com.obdalix.xyk.activity.MineActivity;
import com.obdalix.xyk.activity.MyChitActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Points, giving points to a friend, and vouchers. */
public class PointsTest extends AppTest {

	/** Types the friend's phone and leaves the field, which looks the friend up. */
	static void friend(GiftActivity gift, String phone) {
		type(gift, R.id.phone, phone);
		// Giving the phone field focus and then moving it to the points field makes the phone
		// field lose focus, which is the "leaving the field" the lookup needs; typing alone does
		// not leave it.
		gift.findViewById(R.id.phone).requestFocus();
		gift.findViewById(R.id.integral).requestFocus();
	}

	@Test
	public void pointsShowTheirSourcesAndHowToGetMore() throws Exception {
		MineActivity mine = MineTest.mine();
		click(mine, R.id.integral);
		final IntegralActivity points = (IntegralActivity) MineTest.follow(mine);
		// The balance is shown at once as a double, so 500 points read "500.0".
		assertEquals("500.0", text(points, R.id.integral));
		// The breakdown by source fills in later than the balance, so it is polled instead of
		// read.
		waitFor("the sources", new Callable<Boolean>() {
			public Boolean call() {
				return "500积分".equals(text(points, R.id.by_other));
			}
		});
		// The used amount carries a leading minus even when it is zero, which gives "-0积分".
		assertEquals("0积分 0积分 0积分 -0积分", text(points, R.id.by_raffle) + " " + text(points, R.id.by_answer) + " "
				+ text(points, R.id.red) + " " + text(points, R.id.has_used));
		click(points, R.id.how_get);
		assertEquals("通过惊喜界面中的摇红包、答题等方式获取积分", text(latestDialog().getWindow().getDecorView(),
				R.id.integral_rule));
		click(points, R.id.gift);
		assertEquals(GiftActivity.class.getName(), nextScreen());
	}

	@Test
	public void giftMovesPointsToTheFriend() throws Exception {
		MineTest.mine();
		final GiftActivity gift = open(GiftActivity.class);
		friend(gift, "13800000001");
		waitFor("the friend's plate", new Callable<Boolean>() {
			public Boolean call() {
				// The plate appears only after the lookup of the typed phone has come back.
				return "好友车牌号：湘B54321".equals(text(gift, R.id.car_number));
			}
		});
		type(gift, R.id.integral, "50");
		type(gift, R.id.password, PASSWORD);
		click(gift, R.id.commit);
		// On success a toast confirms the gift and GiftActivity is started again.
		waitForToast("赠送成功");
		assertEquals(GiftActivity.class.getName(), nextScreen());
		// 500 - 50 = 450 left for the giver.
		assertEquals(450, MineTest.customer(0).getInt("integral"));
		// 20 + 50 = 70 for the friend.
		assertEquals(70, MineTest.customer(1).getInt("integral"));
		// A freshly opened points screen reads the reduced balance from the server.
		assertEquals("450.0", text(open(IntegralActivity.class), R.id.integral));
	}

	@Test
	public void giftChecksTheFriendThePayPasswordAndTheBalance() throws Exception {
		MineTest.mine();
		final GiftActivity gift = open(GiftActivity.class);
		friend(gift, "13900009999");
		// An unregistered phone is reported as soon as the field is left.
		waitForToast("该手机号未注册");
		type(gift, R.id.integral, "50");
		// Submitting after a failed lookup is refused with the wrong-number message.
		click(gift, R.id.commit);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		friend(gift, "13800000001");
		waitFor("the friend", new Callable<Boolean>() {
			public Boolean call() {
				// A visible plate view means the lookup of the registered friend succeeded.
				return gift.findViewById(R.id.car_number).getVisibility() == View.VISIBLE;
			}
		});
		// Each later step fixes the earlier failure, so the next message can surface.
		type(gift, R.id.password, "111111");
		click(gift, R.id.commit);
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		type(gift, R.id.password, PASSWORD);
		type(gift, R.id.integral, "");
		click(gift, R.id.commit);
		assertEquals("请输入赠送的积分", ShadowToast.getTextOfLatestToast());
		// 501 is one point more than the 500 balance.
		type(gift, R.id.integral, "501");
		click(gift, R.id.commit);
		assertEquals("您的积分不够了", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts moved points: the friend still holds the seeded 20.
		assertEquals(20, MineTest.customer(1).getInt("integral"));
	}

	@Test
	public void vouchersShowExpiringValidAndExpired() throws Exception {
		signIn();
		final MyChitActivity chits = open(MyChitActivity.class);
		final ListView list = (ListView) chits.findViewById(R.id.my_chit_list);
		waitFor("the vouchers", new Callable<Boolean>() {
			public Boolean call() {
				// Three rows laid out means every seeded voucher is shown.
				return list.getChildCount() == 3;
			}
		});
		// seed: 3 days left, 20 days left, ended 2 days ago
		String[] states = { "将过期", "", "已过期" };
		String[] rules = { "满100.0元可以使用", "满30.0元可以使用", "满30.0元可以使用" };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			// A hidden label counts as "", so the still-valid voucher matches the empty state.
			boolean shown = row.findViewById(R.id.state).getVisibility() == View.VISIBLE;
			assertEquals(states[i], shown ? text(row, R.id.state) : "");
			assertEquals(rules[i], text(row, R.id.rule));
		}
		assertEquals("阿甘洗车岳麓店50.0元代金券", text(list.getChildAt(0), R.id.title));
		// the row of the 20-day voucher, scrolled away and reused for the expiring one, shows its label
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.state).getVisibility());
	}
}
