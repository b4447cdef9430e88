/*
 * Drives the main map screen and the screens it leads to under Robolectric. Each test signs in or
 * not, opens MainActivity and reports a location by loading answers into the geocoders held in the
 * screen's fields, then simulating a network position on the shadow LocationManager. It then
 * checks markers, toasts, dialogs and the screens started. Markers are the map view's children
 * tagged with a Marker, and the map centre is read from the camera target. The geocoder answers
 * must be loaded before the position is simulated, because the lookups made for that position read
 * them.
 */
package com.soltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.soltaren.activity.BalanceDetailActivity;
import com.soltaren.activity.CommunicationActivity;
import com.soltaren.activity.DetailLocationActivity;
import com.soltaren.activity.EditActivity;
import com.soltaren.activity.FavourableActivity;
import com.soltaren.activity.LoginActivity;
import com.soltaren.activity.MainActivity;
import com.soltaren.activity.MapActivity;
import com.soltaren.activity.MyCarListActivity;
import com.soltaren.activity.MyMessageActivity;
import com.soltaren.activity.MyWashCouponsActivity;
import com.soltaren.activity.OrderActivity;
import com.soltaren.activity.OrderWashCarActivity;
import com.soltaren.activity.PayActivity;
import com.soltaren.activity.SettingActivity;
import com.soltaren.activity.ShareActivity;
import com.soltaren.activity.SubBlockActivity;
import com.soltaren.activity.WebActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MapTest extends JobTestBase {

	/**
	 * Puts the city code in the postal code field. The tests pass "010" for a served city and
	 * "0571" for one outside the served area.
	 */
	private static Address address(String cityCode, String line, double lat, double lon) {
		Address address = new Address(Locale.CHINA);
		address.setPostalCode(cityCode);
		address.setAddressLine(0, line);
		address.setLatitude(lat);
		address.setLongitude(lon);
		return address;
	}

	/** The answers the platform geocoder that the stand-in object holds gives from now on. */
	private static void geocode(Object holder, Address... answer) {
		// Reads the private geocoder field of holder by reflection and sets the shadow's reply for
		// every later reverse lookup, in the order the addresses are given.
		shadowOf((Geocoder) ReflectionHelpers.getField(holder, "geocoder")).setFromLocation(Arrays.asList(answer));
	}

	/** The place is in the city (for the fix's lookup and the map centre's); the device then reports a fix there. */
	private static void fix(MainActivity main, String cityCode, double lat, double lon) {
		// Both holders get the same single address, so the lookup for the position and the one for
		// the map centre agree on the city code.
		Address place = address(cityCode, "东城区东单北大街1号", lat, lon);
		geocode(ReflectionHelpers.getField(main, "geocoderSearch"), place);
		geocode(ReflectionHelpers.getField(main, "mAMapLocationManager"), place);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/**
	 * Keeps only the children tagged with a Marker, in child order, so other children of the map
	 * are skipped. The tests pick crews by index in this list, so index 0 and 2 follow the order
	 * the markers were added.
	 */
	private static List<View> markers(Activity activity) {
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.soltaren_main_map);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) {
				out.add(map.getChildAt(i));
			}
		}
		return out;
	}

	/**
	 * The tests compare this target with the reported or picked place to within 1e-9 degrees.
	 */
	private static LatLng centre(Activity activity) {
		return ((MapView) activity.findViewById(R.id.soltaren_main_map)).getMap().getCameraPosition().target;
	}

	/** Signed in, the fix in Beijing: the map goes there and shows Beijing's three crews. */
	private MainActivity located() {
		signIn();
		MainActivity main = open(MainActivity.class);
		fix(main, "010", 39.905, 116.40);
		// A position with code "010" yields three crew markers, and the wait ends only once all
		// three are on the map.
		waitFor(() -> markers(main).size() == 3);
		return main;
	}

	@Test
	public void fixMovesTheMapAndShowsTheCityCrewsRefreshedUnderTheSignedInTopBar() {
		MainActivity main = located();
		// The centre equals the reported 39.905, which shows the camera moved there.
		assertEquals(39.905, centre(main).latitude, 1e-9);
		// Holds one marker view and waits until the markers no longer include it. This shows the
		// markers were replaced by a later refresh rather than kept, while the count stays three.
		View first = markers(main).get(0);
		waitFor(() -> markers(main).size() == 3 && !markers(main).contains(first));
	}

	@Test
	public void tappedCrewTakingOrdersShowsItsInfoAndBooksIt() {
		MainActivity main = located();
		// Tapping the third marker starts no screen; only the first opens the crew screen.
		markers(main).get(2).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		markers(main).get(0).performClick();
		SubBlockActivity crew = follow(main, SubBlockActivity.class);
		ListView evaluations = (ListView) crew.findViewById(R.id.employe_list);
		// The evaluation list fills asynchronously, so its single row is awaited before the crew's
		// fields are read.
		waitFor(() -> evaluations.getAdapter().getCount() == 1);
		assertEquals("洗车组:10101", text(crew, R.id.soltaren_order_group_employe_name));
		assertTrue(text(crew, R.id.soltaren_group_employe_weizhi).endsWith("公里"));
		assertEquals(5f, ((RatingBar) crew.findViewById(R.id.soltaren_main_my_rating)).getRating(), 0);
		assertEquals("已经为1名用户服务", text(crew, R.id.soltaren_employe_service));
		// The row is built from the adapter with no recycled view, so it shows item 0 alone.
		View row = evaluations.getAdapter().getView(0, null, evaluations);
		assertEquals("洗得很干净，师傅很准时。", ((TextView) row.findViewById(R.id.evaluate_item_content)).getText().toString());
		// Booking from the crew screen carries the crew number into the order form.
		click(crew, R.id.soltaren_group_employe_order);
		OrderWashCarActivity order = follow(crew, OrderWashCarActivity.class);
		assertEquals("洗车组:10101", text(order, R.id.soltaren_order_group_employe_name));
	}

	@Test
	public void washHereAndBookOpenTheFormOnceLocatedInAServedCity() {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.soltaren_main_wash_tv);
		// Before any position is known, the wash button only toasts that locating is under way and
		// starts nothing.
		assertEquals("正在定位您的位置，请稍等", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		fix(main, "010", 39.905, 116.40);
		waitFor(() -> markers(main).size() == 3);

		// Once located in a served city, the same button starts the form. The form arrives
		// asynchronously, hence the wait on peek before follow.
		click(main, R.id.soltaren_main_wash_tv);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		OrderWashCarActivity here = follow(main, OrderWashCarActivity.class);
		// The wash-here form hides the time row, while the form from the book button shows it
		// under its own title.
		assertEquals(View.GONE, here.findViewById(R.id.soltaren_order_time_layout).getVisibility());
		click(main, R.id.soltaren_main_order);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		OrderWashCarActivity book = follow(main, OrderWashCarActivity.class);
		assertEquals("预约洗车", text(book, R.id.soltaren_order_top_tv));
		assertEquals(View.VISIBLE, book.findViewById(R.id.soltaren_order_time_layout).getVisibility());
	}

	@Test
	public void outsideTheServedCitiesTheMapIsSetByHand() {
		signIn();
		MainActivity main = open(MainActivity.class);
		// A position with city code "0571", which this test treats as outside the served cities.
		fix(main, "0571", 30.27, 120.15);
		// No markers are awaited here. The screen's cityCode field, read by reflection, is the
		// sign that the position was handled.
		waitFor(() -> "0571".equals(ReflectionHelpers.getField(main, "cityCode")));
		click(main, R.id.soltaren_main_wash_tv);
		// The wash button then shows a tip dialog, and its left button leads to the map picker.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) tip.findViewById(R.id.tip_msg)).getText().toString().contains("不在我们的服务区域"));
		assertTrue(tip.findViewById(R.id.tip_btn_left).performClick());
		MapActivity map = follow(main, MapActivity.class);

		// a drag to somewhere the geocoder knows lists the places there; the user takes the one near the crews
		geocode(ReflectionHelpers.getField(map, "geocoderSearch"), address("010", "东城区", 39.905, 116.40),
				address("010", "东单北大街", 39.91, 116.41));
		View mapView = map.findViewById(R.id.soltaren_main_map);
		// Down, move and up with the same event time form a drag from (100,100) to (200,200) on
		// the picker's map view.
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		ListView rows = (ListView) map.findViewById(R.id.soltaren_map_list);
		// Two rows are awaited, one for each address loaded into the picker's geocoder.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// the current location's row, scrolled off and reused for a found place, loses its tag
		View reused = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals(View.GONE, reused.findViewById(R.id.soltaren_cartype_current).getVisibility());
		// Position 1 with id 1 picks the second address, the one at 39.91, 116.41.
		rows.performItemClick(null, 1, 1);
		DetailLocationActivity detail = follow(map, DetailLocationActivity.class);
		// Confirming hands the place back from the detail screen to the picker, then from the
		// picker to the main screen, in that order.
		click(detail, R.id.bt_right);
		answer(map, detail);
		answer(main, map);
		// The main map centre and the lati field take the picked coordinates, and lati holds the
		// string "39.91".
		assertEquals(39.91, centre(main).latitude, 1e-9);
		assertEquals(116.41, centre(main).longitude, 1e-9);
		assertEquals("39.91", ReflectionHelpers.getField(main, "lati"));
	}

	@Test
	public void theFormMovedToAPlaceWithoutCrewsKeepsNoneOfTheOldPlace() {
		signIn();
		// The form opens already placed at 39.905, 116.40 with code "010", so a crew is found
		// there first.
		OrderWashCarActivity form = open(OrderWashCarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderWashCarActivity.class).putExtra("lati", "39.905").putExtra("long", "116.40").putExtra("citycode", "010"));
		waitFor(() -> text(form, R.id.soltaren_order_group_employe_name).equals("洗车组:10101"));
		click(form, R.id.soltaren_order_location_layout);
		// The picker's result is fed back directly with result code 105 and a place with code
		// "0571". Note the keys lati, longti and cityCode.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 105, new Intent()
				.putExtra("result", "西湖区").putExtra("lati", "30.27").putExtra("longti", "120.15").putExtra("cityCode", "0571"));
		// With no crew at the new place, the crew name row is hidden. Submitting then toasts that
		// no crew matches, instead of keeping the old crew.
		waitFor(() -> form.findViewById(R.id.soltaren_order_group_employe_name).getVisibility() == View.GONE);
		click(form, R.id.soltaren_order_complete_btn);
		assertEquals("抱歉，附近没有匹配小组!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void signedOutTopBarAndDrawerOpeningEachScreenOrSignInForTheOwnOnes() throws Exception {
		MainActivity main = open(MainActivity.class);
		assertEquals("客官，您尚未登录哦～", text(main, R.id.soltaren_main_top_car_no_tv_left));
		assertEquals(View.GONE, main.findViewById(R.id.soltaren_main_top_balance_left).getVisibility());
		// The login button opens the login screen even before the drawer is used.
		click(main, R.id.soltaren_main_top_login);
		follow(main, LoginActivity.class);
		click(main, R.id.main_left);
		int[] rows = {R.id.soltaren_main_left_wodecheku_layout, R.id.soltaren_main_left_wodedingdan_layout,
				R.id.soltaren_main_left_wodexiaoxi_layout, R.id.soltaren_main_left_wodexichequan_layout,
				R.id.soltaren_main_left_setting_layout, R.id.soltaren_main_left_yijianfankui_layout,
				R.id.soltaren_main_left_yaoqingpengyou_layout, R.id.soltaren_main_left_huoquyouhui_layout,
				R.id.soltaren_left_layout_charge_details_tv, R.id.soltaren_left_layout_charge_tv};
		Class<?>[] screens = {MyCarListActivity.class, OrderActivity.class, MyMessageActivity.class,
				MyWashCouponsActivity.class, SettingActivity.class, CommunicationActivity.class, ShareActivity.class,
				FavourableActivity.class, BalanceDetailActivity.class, PayActivity.class};
		// Only the first four drawer rows (cars, orders, messages, coupons) send a signed-out user
		// to login.
		for (int i = 0; i < 4; i++) {
			click(main, rows[i]);
			follow(main, LoginActivity.class);
		}

		signIn();
		MainActivity in = open(MainActivity.class);
		assertEquals(View.VISIBLE, in.findViewById(R.id.soltaren_left_layout_charge_layout).getVisibility());
		// Signed in, each row opens its own screen, paired by index with screens, so the two
		// arrays must stay in the same order.
		for (int i = 0; i < rows.length; i++) {
			click(in, rows[i]);
			follow(in, (Class<? extends Activity>) screens[i]);
		}
		click(in, R.id.soltaren_main_left_chongzhishuoming_layout);
		WebActivity web = follow(in, WebActivity.class);
		assertEquals("充值说明", text(web, R.id.tv_title));
		// The page the web screen last loaded is fetched over the network and must mention
		// recharging, so this test needs access to that URL.
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("充值"));
		}
	}

	@Test
	public void backTwiceQuicklyLeaves() {
		MainActivity main = open(MainActivity.class);
		// The first back press only toasts a hint. The second, right after it, finishes the
		// screen.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOrderFormLeftUnfinishedIsOfferedAtTheNextStartAndRestored() {
		MainActivity main = located();
		click(main, R.id.soltaren_main_wash_tv);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		OrderWashCarActivity form = follow(main, OrderWashCarActivity.class);
		click(form, R.id.soltaren_order_username_layout);
		EditActivity name = follow(form, EditActivity.class);
		((EditText) name.findViewById(R.id.edit_ed)).setText("赵先生");
		click(name, R.id.bt_right);
		answer(form, name);
		((CheckBox) form.findViewById(R.id.soltaren_order_wash_checkbox)).setChecked(true);
		// Back on a partly filled form keeps its fields. The next start of the main screen offers
		// them in a dialog, and its right button restores them into a new form.
		form.onBackPressed();

		MainActivity again = open(MainActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertTrue(offer.findViewById(R.id.tip_btn_right).performClick());
		assertFalse(offer.isShowing());
		OrderWashCarActivity restored = follow(again, OrderWashCarActivity.class);
		assertEquals("赵先生", text(restored, R.id.soltaren_order_username));
		assertTrue(((CheckBox) restored.findViewById(R.id.soltaren_order_wash_checkbox)).isChecked());
	}
}
