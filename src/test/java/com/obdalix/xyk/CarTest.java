/*
 * Car jobs: viewing a car, adding one from the first-login prompt, editing photos, and the checks
 * on the car form. Photos are fed in through MineTest's gallery, camera and SD-card helpers.
 * Results are read back by finding the car by plate in the stub's dumped "cars" table. The grid
 * helpers tap items by position, and the add tile is always the grid's last item.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.agan.R;
import com.obdalix.xyk.activity.CarInfoActivity;
import com.obdalix.xyk.activity.EditCarInfoActivity;
import com.obdalix.xyk.activity.EditorInfoActivity;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.PreviewActivity;
import com.obdalix.xyk.connection.MineConnection;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Cars: viewing one, adding and editing with photos, and the first-login prompt. */
public class CarTest extends AppTest {

	static JSONObject car(String plate) throws Exception {
		JSONArray cars = new JSONObject(StubServer.dump()).getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++) {
			// The plate match is exact. null comes back when no car has that plate, so callers
			// that assume a match fail with a NullPointerException rather than an assertion.
			if (plate.equals(cars.getJSONObject(i).getString("carNumber"))) {
				return cars.getJSONObject(i);
			}
		}
		return null;
	}

	static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	static void tap(GridView g, int position) {
		// No view is passed. The listener receives the position, and the id equals it.
		g.performItemClick(null, position, position);
	}

	/** Taps the add tile, chooses the gallery and picks a picture there. */
	static void addPhoto(EditCarInfoActivity edit, int color) {
		GridView pics = grid(edit, R.id.pics);
		// The last grid item is the add tile, so its index is the count minus one.
		tap(pics, pics.getAdapter().getCount() - 1);
		latestDialog().findViewById(R.id.photo).performClick();
		// A 120 by 90 picture in the given colour is returned from the gallery to the screen.
		MineTest.pickFromGallery(edit, MineTest.picture(color, 120, 90));
	}

	static void fill(Activity a, String plate, String brand, String type, String price) {
		type(a, R.id.bus_number1, plate);
		type(a, R.id.brand1, brand);
		type(a, R.id.type1, type);
		type(a, R.id.prize1, price);
	}

	@Test
	public void carShowsItsDataAndLeadsToItsPhotoAndEditing() throws Exception {
		MineTest.mine();
		final EditorInfoActivity editor = open(EditorInfoActivity.class);
		tap(grid(editor, R.id.gv_cars), 1);
		// The only seeded car sits at position 0. Position 1 is the add tile, which sends carId
		// -1.
		assertEquals(-1, nextStarted().getIntExtra("carId", 0));
		tap(grid(editor, R.id.gv_cars), 0);
		Intent view = nextStarted();
		assertEquals(1, view.getIntExtra("carId", 0));
		CarInfoActivity info = open(CarInfoActivity.class, view);
		// The price stored as 150000 shows as "15.0万元": 150000 / 10000 = 15.0.
		assertEquals("湘A12345 大众 轿车 15.0万元", text(info, R.id.bus_number) + " " + text(info, R.id.brand) + " "
				+ text(info, R.id.type) + " " + text(info, R.id.price));
		tap(grid(info, R.id.gv_pic), 0);
		Intent preview = nextStarted();
		// The preview gets the photo's server path as its "url" extra.
		assertEquals(PreviewActivity.class.getName() + " /car/1/car1.png",
				preview.getComponent().getClassName() + " " + preview.getStringExtra("url"));
		click(info, R.id.ll_edit);
		Intent edit = nextStarted();
		assertEquals(EditCarInfoActivity.class.getName() + " 1",
				edit.getComponent().getClassName() + " " + edit.getIntExtra("carId", 0));
		// The info screen finishes itself when it opens the editor.
		assertTrue(finished(info));
	}

	@Test
	public void firstLoginPromptLeadsToAddingTheFirstCar() throws Exception {
		signIn();
		// a fresh start of the app: no cars loaded yet
		MineConnection.carList.clear();
		MineTest.sdCard(true);
		HomeActivity home = open(HomeActivity.class);
		// Confirming the prompt stores isFirstCome false and opens the editor for a new car.
		latestDialog().findViewById(R.id.commit).performClick();
		assertFalse(app().getSharedPreferences("firstCome", 0).getBoolean("isFirstCome", true));
		Intent add = nextStarted();
		// An add request carries no carId at all, unlike the edit path.
		assertFalse(add.hasExtra("carId"));
		EditCarInfoActivity edit = open(EditCarInfoActivity.class, add);
		fill(edit, "湘c88888", "丰田", "SUV", "200000");
		addPhoto(edit, 0xffd02020);
		click(edit, R.id.titlebar_image_right);
		waitFor("the first-car dialog", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog().findViewById(R.id.cancle) != null && latestDialog().isShowing();
			}
		});
		// Dismissing the first-car dialog closes the editor and leaves the home screen open.
		latestDialog().findViewById(R.id.cancle).performClick();
		assertTrue(finished(edit));
		// The plate was typed as "湘c88888" and is stored upper-cased, so the lookup uses the
		// capital letter.
		JSONObject car = car("湘C88888");
		assertEquals("丰田 SUV 200000", car.getString("carBand") + " " + car.getString("carType") + " " + car.getInt("carPrice"));
		String photo = car.getJSONArray("carphoto").getJSONObject(0).getString("carphotos");
		// The JSON dump escapes "/" as "\/", so it is unescaped before searching for the photo
		// path.
		assertTrue(StubServer.dump().replace("\\/", "/").contains("/car/1/" + photo));
		assertFalse(home.isFinishing());
	}

	@Test
	public void editedCarLosesTheDeletedPhotoAndGainsANewOne() throws Exception {
		MineTest.mine();
		MineTest.sdCard(true);
		EditCarInfoActivity edit = open(EditCarInfoActivity.class, new Intent().putExtra("carId", 1));
		assertEquals("湘A12345 150000.0", text(edit, R.id.bus_number1) + " " + text(edit, R.id.prize1));
		tap(grid(edit, R.id.pics), 0);
		// follow gives the screen the editor just started, here the photo preview.
		PreviewActivity preview = (PreviewActivity) MineTest.follow(edit);
		click(preview, R.id.delete);
		latestDialog().findViewById(R.id.commit).performClick();
		MineTest.back(edit, preview);
		// After the delete only the add tile is left, so the count is 1.
		assertEquals(1, grid(edit, R.id.pics).getAdapter().getCount());
		GridView pics = grid(edit, R.id.pics);
		// Position 0 is now the add tile.
		tap(pics, 0);
		latestDialog().findViewById(R.id.camera).performClick();
		// A 160 by 120 picture from the camera replaces the deleted one.
		MineTest.takePhoto(edit, MineTest.picture(0xff30a030, 160, 120));
		type(edit, R.id.brand1, "大众朗逸");
		click(edit, R.id.titlebar_image_right);
		final EditCarInfoActivity e = edit;
		waitFor("the save", new Callable<Boolean>() {
			public Boolean call() {
				return finished(e);
			}
		});
		JSONObject car = car("湘A12345");
		assertEquals("大众朗逸", car.getString("carBand"));
		JSONArray photos = car.getJSONArray("carphoto");
		assertEquals(1, photos.length());
		// The saved car has one photo, and its name is new rather than the deleted "car1.png".
		assertNotEquals("car1.png", photos.getJSONObject(0).getString("carphotos"));
	}

	/** Native graphics, for pictures decoded as Android does: a gallery item that is no picture gives none. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void carFormChecksItsFieldsPlatePhotosAndCard() throws Exception {
		signIn();
		EditCarInfoActivity edit = open(EditCarInfoActivity.class);
		click(edit, R.id.titlebar_image_right);
		assertEquals("您有漏填的信息", ShadowToast.getTextOfLatestToast());
		// Both plates must be refused as mistyped. The toast is reset first, so the check reads
		// this attempt's toast rather than the previous one.
		for (String plate : new String[] { "湘112345", "中A12345" }) {
			fill(edit, plate, "大众", "轿车", "100000");
			ShadowToast.reset();
			click(edit, R.id.titlebar_image_right);
			assertEquals("您的车牌号填写有误", ShadowToast.getTextOfLatestToast());
		}
		fill(edit, "湘A12345", "大众", "轿车", "100000");
		click(edit, R.id.titlebar_image_right);
		// With valid fields, the missing photo is the next thing refused.
		assertEquals("请为您的爱车选择图片", ShadowToast.getTextOfLatestToast());

		MineTest.sdCard(false);
		addPhoto(edit, 0xff1070d0);
		// Without an SD card, the picked picture is refused with a toast.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		MineTest.sdCard(true);
		// a gallery item that is no picture adds nothing, and the add tile stays
		tap(grid(edit, R.id.pics), 0);
		latestDialog().findViewById(R.id.photo).performClick();
		MineTest.pickFromGallery(edit, "不是图片".getBytes("UTF-8"));
		// The undecodable item adds nothing, so the count stays 1.
		assertEquals(1, grid(edit, R.id.pics).getAdapter().getCount());
		// Nine pictures fill the grid: nine photos plus the add tile make 10 items.
		for (int i = 0; i < 9; i++) {
			addPhoto(edit, 0xff1070d0 + i);
		}
		ShadowToast.reset();
		addPhoto(edit, 0xff1070d0);
		// A tenth picture is refused and the count stays at 10.
		assertEquals("最多可上传9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(10, grid(edit, R.id.pics).getAdapter().getCount());
		// the plate of 张三's own car
		click(edit, R.id.titlebar_image_right);
		// The plate belongs to the seeded customer's own car, so the stub refuses the save and the
		// editor stays open.
		waitForToast("车牌号已存在");
		assertFalse(finished(edit));
	}
}
