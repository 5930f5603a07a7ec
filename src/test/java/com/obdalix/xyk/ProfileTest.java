/*
 * Walks the profile from the mine screen to the information and edit screens and drives the
 * three-level residence picker. It checks what is displayed against the seeded customer and what
 * is saved in the stub server. choose() is the step shared by each picker level: it waits for the
 * list the server fills, taps the row with the given name and returns the same activity. The test
 * can then follow the screen that tap started. MineTest.follow moves forward along the chain of
 * screens, and MineTest.back hands control back up it.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.example.agan.R;
import com.obdalix.xyk.activity.EditorInfoActivity;
import com.obdalix.xyk.activity.InformationActivity;
import com.obdalix.xyk.activity.MineActivity;
import com.obdalix.xyk.activity.SettingActivity;
import com.obdalix.xyk.connection.MineConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profile: viewing it, editing it, and picking the residence. */
public class ProfileTest extends AppTest {

	/** Waits for the list to show what the server holds, then taps the row with that name. */
	static Activity choose(final Activity a, int list, String name) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		waitFor("the list", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is empty until the server's names arrive.
				return lv.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Items are compared with equals, so the adapter's items must be the plain names.
			if (name.equals(lv.getAdapter().getItem(i))) {
				// The row is built with getView rather than taken from the screen, so rows
				// scrolled out of sight can also be tapped.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return a;
			}
		}
		// A missing name fails the test instead of returning an activity that was never advanced.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void profileShowsTheServersDataAndLeadsToEditing() throws Exception {
		MineActivity mine = MineTest.mine();
		click(mine, R.id.setting);
		SettingActivity setting = (SettingActivity) MineTest.follow(mine);
		click(setting, R.id.information);
		InformationActivity info = (InformationActivity) MineTest.follow(setting);
		// Six displayed fields are joined with spaces so one assertion covers them all.
		assertEquals("13800000000 张三 男 30 自驾游 湖南省长沙市岳麓区",
				text(info, R.id.account) + " " + text(info, R.id.name) + " " + text(info, R.id.sex) + " "
						+ text(info, R.id.age1) + " " + text(info, R.id.hobby) + " " + text(info, R.id.address));
		click(info, R.id.ll_edit);
		assertEquals(EditorInfoActivity.class.getName(), nextScreen());
	}

	@Test
	public void editedProfileWithAPickedResidenceIsSaved() throws Exception {
		MineTest.mine();
		EditorInfoActivity editor = open(EditorInfoActivity.class);
		type(editor, R.id.name, "张小三");
		type(editor, R.id.age, "31");
		click(editor, R.id.ll_address);
		// Each level is followed from the screen before it: province, then city, then area.
		Activity province = choose(MineTest.follow(editor), R.id.province, "广东省");
		Activity city = choose(MineTest.follow(province), R.id.city, "深圳市");
		Activity area = choose(MineTest.follow(city), R.id.area, "南山区");
		// The screens are unwound in reverse order, area to city, city to province, province to
		// editor. Only then does the editor show the joined residence.
		MineTest.back(city, area);
		MineTest.back(province, city);
		MineTest.back(editor, province);
		assertEquals("广东省深圳市南山区", text(editor, R.id.tv_s));

		// The title bar's right icon saves the profile.
		click(editor, R.id.titlebar_image_right);
		waitForToast("保存成功");
		assertEquals(MineActivity.class.getName(), nextScreen());
		JSONObject c = MineTest.customer(0);
		// The hobby was not touched, so the stored value is kept alongside the three edited
		// fields.
		assertEquals("张小三 31 广东省深圳市南山区 自驾游", c.getString("name") + " " + c.getInt("age") + " "
				+ c.getString("address") + " " + c.getString("pleasure"));
		// the radios were left as the stored sex showed them
		assertEquals("男", c.getString("sex"));
	}

	@Test
	public void profileChecksNameAgeAndResidence() throws Exception {
		signIn();
		// 李四 (#2) has no age and no residence yet
		app().getSharedPreferences("config", 0).edit().putString("customId", DesAndBase64.encrypt("2")).commit();
		// The personal info is loaded before the editor opens so the editor shows this customer's
		// empty fields.
		MineConnection.getPersonalInfo(app());
		EditorInfoActivity editor = open(EditorInfoActivity.class);
		// The fields are fixed one at a time, so each save attempt surfaces the next missing
		// field.
		type(editor, R.id.name, "");
		click(editor, R.id.titlebar_image_right);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.name, "李四");
		click(editor, R.id.titlebar_image_right);
		assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.age, "25");
		click(editor, R.id.titlebar_image_right);
		assertEquals("请选择居住所在地", ShadowToast.getTextOfLatestToast());
		// After three refused saves, the second seeded record still has "--" and 0.
		assertEquals("-- 0", MineTest.customer(1).getString("address") + " " + MineTest.customer(1).getInt("age"));
	}
}
