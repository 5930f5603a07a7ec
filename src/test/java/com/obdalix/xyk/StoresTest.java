/*
 * Tests the store screens against the server's fixed stores and a device placed near them. Stores
 * 1 and 2 are car washes, and store 3 opens the other-store screens. Small helpers read
 * AdapterView lists: waitRows polls for a row count, row builds one row's view from the adapter,
 * and clickRow clicks it as the list would. collected searches the server's favourites in
 * StubServer.dump(), and resId tells which drawable resource an ImageView was given. Screens ask
 * Android to start the next one, so tests either inspect the recorded intent or open it with
 * Device.open.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agan.R;
import com.obdalix.xyk.activity.AssessForStoreActivity;
import com.obdalix.xyk.activity.CollectStoreActivity;
import com.obdalix.xyk.activity.FreeActivity;
import com.obdalix.xyk.activity.FreeDetailActivity;
import com.obdalix.xyk.activity.HomeActivity;
import com.obdalix.xyk.activity.MapViewActivity;
import com.obdalix.xyk.activity.MineActivity;
import com.obdalix.xyk.activity.OtherStoreActivity;
import com.obdalix.xyk.activity.OtherStoreDetailActivity;
import com.obdalix.xyk.activity.StoreDetailActivity;
import com.obdalix.xyk.connection.AppointmentConnection;
import com.obdalix.xyk.entity.Store;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Device;
import stubserver.StubServer;

/** Stores: free-wash stores, store details, favourites, other stores. */
public class StoresTest extends AppTest {

	private static void waitRows(final Activity a, final int id, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the exact count, rather than for any rows, keeps a test from reading
				// a list that is still filling.
				return ((AdapterView<?>) a.findViewById(id)).getCount() == n;
			}
		});
	}

	private static View row(Activity a, int id, int pos) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// Passing null as the recycled view makes the adapter build a fresh row, so a row can be
		// read whether or not the list has laid it out.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void clickRow(Activity a, int id, int pos) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// Calls the list's item click listener with this row, as a tap would. The position is also
		// passed as the row id.
		list.performItemClick(row(a, id, pos), pos, pos);
	}

	/** Whether the server keeps the store among the customer's favourites. */
	private static boolean collected(int customer, int store) throws Exception {
		// dump() returns the server's whole state as JSON. Favourites are the "collects" array of
		// customerId and storeId pairs.
		JSONArray all = new JSONObject(StubServer.dump()).getJSONArray("collects");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("customerId") == customer && c.getInt("storeId") == store) {
				return true;
			}
		}
		return false;
	}

	private static int resId(Activity a, int id) {
		// Robolectric's shadow remembers the resource id a drawable was created from, so icons can
		// be told apart without comparing pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void freeStoresOfTheCityFarthestFirstOpenTheirDetail() throws Exception {
		signIn();
		click(open(HomeActivity.class), R.id.free);
		final FreeActivity free = Device.open(nextStarted());
		// Both free stores near the device appear, and row 0 is the farther one, so the list runs
		// in descending distance.
		waitRows(free, R.id.forFreeItem, 2);
		// 快洁洗车 is about 630 m away, 阿甘洗车岳麓店 about 220 m
		assertEquals("快洁洗车", text(row(free, R.id.forFreeItem, 0), R.id.store_name));
		// Only the hundreds digit of the distance is pinned ("距6xx.x m"), so small changes in the
		// computed distance do not break the test.
		assertTrue(text(row(free, R.id.forFreeItem, 0), R.id.distance).matches("距6\\d\\d\\.\\d+m"));
		assertEquals("13900000012", text(row(free, R.id.forFreeItem, 0), R.id.tel));
		clickRow(free, R.id.forFreeItem, 1);
		final FreeDetailActivity detail = Device.open(nextStarted());
		assertEquals("阿甘洗车岳麓店", text(detail, R.id.store_name));
		assertEquals("13900000001", text(detail, R.id.tel));
		// The detail lists three services, and the one in row 1 costs 50 points.
		waitRows(detail, R.id.service_item, 3);
		assertEquals("50积分", text(row(detail, R.id.service_item, 1), R.id.integral));
		// The name and phone are there as soon as the screen opens, but the distance has to be
		// polled for.
		waitFor("distance", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.distance).matches("距2\\d\\d\\.\\d+m");
			}
		});
		// the map marks the store
		Object marker = ReflectionHelpers.<List<?>>getField(
				((MapView) detail.findViewById(R.id.bmapView)).getMap(), "overlays").get(0);
		// The map's overlays and the marker's position are private fields, so they are read by
		// reflection. Overlay 0 is the store's marker, at longitude 112.94.
		assertEquals(112.94, ReflectionHelpers.<LatLng>getField(marker, "position").longitude, 1e-9);
		click(detail, R.id.ll_addr);
		Intent map = nextStarted();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// Tapping the address passes both ends to the map screen: the store at latitude 28.229 and
		// the device at 28.228.
		assertEquals(28.229, map.getDoubleExtra("store_latitude", 0), 1e-9);
		assertEquals(28.228, map.getDoubleExtra("my_latitude", 0), 1e-9);
		click(detail, R.id.go_detail);
		Intent assess = nextStarted();
		assertEquals(AssessForStoreActivity.class.getName(), assess.getComponent().getClassName());
		// go_detail opens the reviews screen for store 1.
		assertEquals(1, assess.getIntExtra("storeId", 0));
	}

	@Test
	public void aCityWithoutFreeStoresSaysSo() throws Exception {
		signIn();
		// Moved to another city with no free stores, the screen shows only the no-store label. The
		// test therefore waits for the label before counting rows.
		Device.setLocation(27.8300, 113.1500, "湖南省", "株洲市", "天元区");
		final FreeActivity free = open(FreeActivity.class);
		waitFor("the no-store label", new Callable<Boolean>() {
			public Boolean call() {
				return free.findViewById(R.id.isShow).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, ((AdapterView<?>) free.findViewById(R.id.forFreeItem)).getCount());
	}

	@Test
	public void storeDetailShowsQueueScoreStarsPhotosServicesAndCollectState() throws Exception {
		signIn();
		// The screen fills in from the server after it opens, so the test waits for the name
		// before reading anything else.
		final StoreDetailActivity a = open(StoreDetailActivity.class, new Intent().putExtra("storeId", 1));
		waitFor("the store", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_name1).length() > 0;
			}
		});
		assertEquals("阿甘洗车岳麓店", text(a, R.id.tv_name1));
		waitFor("the face from the server, not the blank", new Callable<Boolean>() {
			public Boolean call() {
				// The face starts as R.drawable.blank. Any other resource id means the server's
				// photo has replaced it.
				return resId(a, R.id.store_face) != R.drawable.blank;
			}
		});
		assertEquals("0", text(a, R.id.line_up));
		assertEquals("13900000001", text(a, R.id.store_phone));
		assertEquals("湖南省长沙市岳麓区麓山南路1号", text(a, R.id.store_address));
		assertEquals("2人已评论", text(a, R.id.comment_num));
		// the reviews average 4.5 and 2.33: 3.4, three stars of five
		assertEquals("3.40分", text(a, R.id.score));
		// star3 and star4 sit on either side of the boundary, so together the two checks pin the
		// count at exactly three stars.
		assertEquals(R.drawable.icon_pingfen1, resId(a, R.id.star3));
		assertEquals(R.drawable.icon_p2, resId(a, R.id.star4));
		// icon_shoucang1 marks a store that is not collected; the favourites test sees it again
		// after removing the store.
		assertEquals(R.drawable.icon_shoucang1, resId(a, R.id.isCollect));
		// Pages are found by an Integer tag equal to their position, so tag 0 is the first photo
		// page.
		View page = ((ViewPager) a.findViewById(R.id.store_pager)).findViewWithTag(0);
		assertEquals("休息区", text(page, R.id.text3));
		// a finger held on a photo keeps the carousel still; lifted, it turns again
		final ViewPager pager = (ViewPager) a.findViewById(R.id.store_pager);
		final int held = pager.getCurrentItem();
		View photo = pager.findViewWithTag(held).findViewById(R.id.img1);
		long t = SystemClock.uptimeMillis();
		// The DOWN event is sent straight to the photo, with no UP for 4 s. idleUntil running out
		// returns false, which is what the assertion requires.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Callable<Boolean> turned = new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != held;
			}
		};
		assertFalse(Device.idleUntil(turned, 4000));
		// The UP event is stamped 4 s after the DOWN, matching the hold. After it the page must
		// change again.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor("the carousel turning again", turned);
		waitRows(a, R.id.service_item, 3);
		assertEquals("打蜡", text(row(a, R.id.service_item, 2), R.id.name));
	}

	@Test
	public void aStoreDetailLeftStopsItsCarousel() throws Exception {
		final StoreDetailActivity a = open(StoreDetailActivity.class, new Intent().putExtra("storeId", 1));
		waitFor("the store", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_name1).length() > 0;
			}
		});
		// closeAll pauses, stops and destroys every screen Device opened. The loaded store's
		// carousel must then stop turning.
		Device.closeAll();
		assertStill((ViewPager) a.findViewById(R.id.store_pager));
	}

	@Test
	public void aStoreIsAddedToFavouritesAndRemoved() throws Exception {
		signIn();
		final StoreDetailActivity a = open(StoreDetailActivity.class, new Intent().putExtra("storeId", 1));
		waitFor("the store", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_name1).length() > 0;
			}
		});
		// The same button toggles: the first tap adds store 1 for customer 1 and the second
		// removes it. Both the server's record and the icon follow each tap.
		click(a, R.id.isCollect);
		waitForToast("已收藏");
		assertTrue(collected(1, 1));
		assertEquals(R.drawable.icon_shoucang, resId(a, R.id.isCollect));
		click(a, R.id.isCollect);
		waitForToast("取消收藏");
		assertFalse(collected(1, 1));
		assertEquals(R.drawable.icon_shoucang1, resId(a, R.id.isCollect));
	}

	@Test
	public void myFavouritesOpenTheDetailOfTheirIndustry() throws Exception {
		signIn();
		// Store 2 is the customer's only favourite in the server's data, as noFavouritesSaysSo
		// shows by removing it. Adding store 3 here therefore gives the list two rows.
		assertTrue(AppointmentConnection.collectStore(app(), 3));
		click(open(MineActivity.class), R.id.collection);
		CollectStoreActivity list = Device.open(nextStarted());
		waitRows(list, R.id.collect_store_list, 2);
		assertEquals("快洁洗车", text(row(list, R.id.collect_store_list, 0), R.id.store_name));
		assertEquals("1人收藏", text(row(list, R.id.collect_store_list, 0), R.id.collection_number));
		// A car wash (row 0, store 2) opens StoreDetailActivity with its id. The other store (row
		// 1) opens OtherStoreDetailActivity with the whole Store passed as a Serializable extra.
		clickRow(list, R.id.collect_store_list, 0);
		Intent wash = nextStarted();
		assertEquals(StoreDetailActivity.class.getName(), wash.getComponent().getClassName());
		assertEquals(2, wash.getIntExtra("storeId", 0));
		clickRow(list, R.id.collect_store_list, 1);
		Intent other = nextStarted();
		assertEquals(OtherStoreDetailActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("车之家汽车养护", ((Store) other.getSerializableExtra("otherStore")).getStoreName());
	}

	@Test
	public void noFavouritesSaysSo() throws Exception {
		signIn();
		// Removing store 2 leaves the customer with no favourites, so the list screen shows its
		// empty-list toast.
		assertTrue(AppointmentConnection.cancleCollect(app(), 2));
		open(CollectStoreActivity.class);
		waitForToast("您还没有收藏的店铺哟~");
	}

	@Test
	public void otherStoresAreBrowsedAndSearched() throws Exception {
		signIn();
		click(open(HomeActivity.class), R.id.titilebar_left);
		OtherStoreActivity a = Device.open(nextStarted());
		waitRows(a, R.id.other_stores, 1);
		assertEquals("车之家汽车养护", text(row(a, R.id.other_stores, 0), R.id.store_name));
		assertTrue(text(row(a, R.id.other_stores, 0), R.id.distance).matches("距7\\d\\d\\.\\d+m"));
		// Searches are sent with the keyboard's search action. 汽车 matches the one store again. 洗车
		// matches none, which shows the not-found toast and leaves the earlier row in place, as
		// the click below relies on.
		type(a, R.id.act_store, "汽车");
		((TextView) a.findViewById(R.id.act_store)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitRows(a, R.id.other_stores, 1);
		type(a, R.id.act_store, "洗车");
		((TextView) a.findViewById(R.id.act_store)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("抱歉，没有找到店铺信息");
		// Each term goes to the front of a comma-terminated history kept in the network_url
		// preferences, newest first.
		assertEquals("洗车,汽车,", app().getSharedPreferences("network_url", 0).getString("history", ""));
		clickRow(a, R.id.other_stores, 0);
		Intent detail = nextStarted();
		assertEquals(3, ((Store) detail.getSerializableExtra("otherStore")).getId());
	}

	@Test
	public void otherStoreDetailShowsPhotosAndIsCollected() throws Exception {
		signIn();
		// This screen takes the whole store from its intent, so store 3 is built by hand. Its
		// photos and its collection still come from the server.
		Store s = new Store();
		s.setId(3);
		s.setStoreName("车之家汽车养护");
		s.setLatitude(28.2250);
		s.setLongitude(112.9350);
		s.setTel("13900000003");
		s.setPrincipalPhone("--");
		s.setAddress("湖南省长沙市岳麓区枫林三路20号");
		final OtherStoreDetailActivity a = open(OtherStoreDetailActivity.class, new Intent().putExtra("otherStore", s));
		waitRows(a, R.id.service_gridView, 1);
		assertEquals("店面", text(row(a, R.id.service_gridView, 0), R.id.title));
		clickRow(a, R.id.service_gridView, 0);
		// Clicking a photo starts a screen with that photo's server path in the url extra.
		assertEquals("/store/3/p1.png", nextStarted().getStringExtra("url"));
		assertEquals("13900000003", text(a, R.id.tel));
		// The distance from the device to 28.2250, 112.9350 reads 7xx m, the same range the
		// other-stores list showed.
		assertTrue(text(a, R.id.distance).matches("距7\\d\\d\\.\\d+m"));
		click(a, R.id.iv_collection);
		waitForToast("已收藏");
		assertTrue(collected(1, 3));
		click(a, R.id.jump);
		Intent map = nextStarted();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// jump hands the map the longitude set on the Store above.
		assertEquals(112.935, map.getDoubleExtra("store_longitude", 0), 1e-9);
	}

	@Test
	public void leftMapScreensStopLocatingAndReleaseTheirMaps() throws Exception {
		signIn();
		Store s = new Store();
		s.setId(1);
		s.setStoreName("阿甘洗车岳麓店");
		s.setLatitude(28.229);
		s.setLongitude(112.94);
		s.setPrincipalPhone("--");
		// The three map screens are opened together, so a single closeAll has to release all of
		// them. assertReleased is given the names of each screen's location-client fields.
		FreeDetailActivity free = open(FreeDetailActivity.class, new Intent().putExtra("store", s));
		OtherStoreDetailActivity other = open(OtherStoreDetailActivity.class, new Intent().putExtra("otherStore", s));
		MapViewActivity map = open(MapViewActivity.class, new Intent().putExtra("my_latitude", 28.228)
				.putExtra("my_longitude", 112.942).putExtra("store_latitude", 28.229).putExtra("store_longitude", 112.94));
		waitForMap(free);
		waitForMap(other);
		waitForMap(map);
		Device.closeAll();
		assertReleased(free, "locationClient", "mLocationClient");
		assertReleased(other, "locationClient", "mLocationClient");
		assertReleased(map, "mLocationClient");
	}

	@Test
	public void theMapShowsMeTheStoreAndTheLineBetween() throws Exception {
		MapViewActivity a = open(MapViewActivity.class, new Intent().putExtra("my_latitude", 28.228)
				.putExtra("my_longitude", 112.942).putExtra("store_latitude", 28.229).putExtra("store_longitude", 112.94));
		// The map's overlays, status and positions are private fields of the Baidu map classes, so
		// they are read by reflection.
		final Object map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		waitFor("the map centred", new Callable<Boolean>() {
			public Boolean call() {
				// mapStatus being set is the sign that the map has been centred. The test reads
				// the overlays only after it.
				return ReflectionHelpers.getField(map, "mapStatus") != null;
			}
		});
		List<?> overlays = ReflectionHelpers.getField(map, "overlays");
		List<LatLng> markers = new ArrayList<LatLng>();
		List<LatLng> line = null;
		// Markers are MarkerOptions; any other overlay is taken to be the line, and its points are
		// read.
		for (Object o : overlays) {
			if (o instanceof MarkerOptions) {
				markers.add((LatLng) ReflectionHelpers.getField(o, "position"));
			} else {
				line = ReflectionHelpers.getField(o, "points");
			}
		}
		assertEquals(2, markers.size());
		assertEquals(28.228, markers.get(0).latitude, 1e-9);
		assertEquals(112.94, markers.get(1).longitude, 1e-9);
		assertNotNull(line);
		// The line runs from the first marker, the device at latitude 28.228, to the second, the
		// store at longitude 112.94.
		assertEquals(markers.get(0), line.get(0));
		assertEquals(markers.get(1), line.get(1));
		LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mapStatus"), "target");
		// The view is centred on the device at longitude 112.942, not on the store.
		assertEquals(112.942, centre.longitude, 1e-9);
	}
}
