/*
 * Robolectric tests for the garage: listing, adding, editing and swipe-deleting cars, filling a
 * new car through the plate, brand, series and colour screens, attaching an album or camera photo,
 * and the result codes the picker screens answer with. After signIn the seeded server gives the
 * user one car, 京A12345. Screen hops use follow and answer from JobTestBase; this class adds a
 * click for popup content views, single touch events for swipes, and a helper that writes a small
 * PNG.
 */
package com.soltaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soltaren.activity.CarColorActivity;
import com.soltaren.activity.CarInfoActivity;
import com.soltaren.activity.CarItemTypeActivity;
import com.soltaren.activity.CartypeActivity;
import com.soltaren.activity.EditActivity;
import com.soltaren.activity.MyCarListActivity;
import com.soltaren.activity.OrderWashCarActivity;
import com.soltaren.model.CarInfo;
import com.soltaren.swipemenulistview.SwipeMenuLayout;
import com.soltaren.utils.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GarageTest extends JobTestBase {

	@Test
	public void garageListsOpensAddsAndDeletesASwipedCar() throws Exception {
		signIn();
		// The num, type and color extras prefill the form, so saving adds a second car without
		// going through the pickers.
		CarInfoActivity add = open(CarInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CarInfoActivity.class).putExtra("num", "京B54321").putExtra("type", "丰田卡罗拉").putExtra("color", "黑色"));
		click(add, R.id.bt_right);
		waitFor(add::isFinishing);

		MyCarListActivity garage = open(MyCarListActivity.class);
		ListView list = (ListView) garage.findViewById(R.id.soltaren_mycarlist);
		// Two rows once the list arrives: the seeded car first, then the one just added.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("京A12345", rowText(list, 0, R.id.soltaren_mycarlist_item_carnumber_tv));
		assertEquals("丰田卡罗拉", rowText(list, 1, R.id.soltaren_mycarlist_item_info_tv));

		// Tapping a row opens CarInfoActivity already filled with that car.
		list.performItemClick(list.getChildAt(0), 0, 0);
		CarInfoActivity given = follow(garage, CarInfoActivity.class);
		assertEquals("京A12345 大众朗逸 白色", form(given));
		// The garage's right button opens an empty form, which shows its placeholder labels.
		click(garage, R.id.bt_right);
		assertEquals("车牌号 汽车系列 颜色", form(follow(garage, CarInfoActivity.class)));

		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
		// The swipe runs along the middle of the second row; with a width of 480 it goes down at
		// 470, moves through 450, 430 … 10 and lifts at 10.
		int y = row.getTop() + row.getHeight() / 2, w = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		for (int x = w - 30; x > 0; x -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 10, y);
		assertTrue(row.isOpen());
		// A tap 20 px inside the right edge hits the open row's menu item, which deletes the car.
		touch(list, MotionEvent.ACTION_DOWN, w - 20, y);
		touch(list, MotionEvent.ACTION_UP, w - 20, y);
		// Only the seeded car is left; reopening the garage confirms the server deleted the other
		// one.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("京A12345", ((CarInfo) list.getAdapter().getItem(0)).getCarPlateNo());
		MyCarListActivity again = open(MyCarListActivity.class);
		waitFor(() -> ((ListView) again.findViewById(R.id.soltaren_mycarlist)).getChildCount() == 1);
	}

	@Test
	public void newCarIsFilledThroughItsScreensAndSavedWithItsPhoto() throws Exception {
		signIn();
		CarInfoActivity info = open(CarInfoActivity.class);
		click(info, R.id.soltaren_carinfo_carno_layout);
		EditActivity edit = follow(info, EditActivity.class);
		((EditText) edit.findViewById(R.id.edit_ed)).setText("沪C67890");
		click(edit, R.id.bt_right);
		answer(info, edit);

		click(info, R.id.soltaren_carinfo_cartype_layout);
		// Tapping the series row shows a popup of brands, not a screen, and the test waits until
		// it appears.
		waitFor(() -> popup() != null);
		ListView brands = (ListView) popup().getContentView()
				.findViewById(R.id.choose_share_list);
		assertEquals("丰田", brands.getAdapter().getItem(1));
		// Index 1 is 丰田; picking it starts the series screen for that brand.
		brands.performItemClick(null, 1, 1);
		CarItemTypeActivity series = follow(info, CarItemTypeActivity.class);
		ListView seriesList = (ListView) series.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> seriesList.getChildCount() > 0);
		seriesList.performItemClick(seriesList.getChildAt(0), 0, 0);
		// The first series is handed back, which the last assertion expects to be 卡罗拉.
		answer(info, series);

		click(info, R.id.soltaren_carinfo_carcolor_layout);
		CarColorActivity colour = follow(info, CarColorActivity.class);
		click(colour, R.id.soltaren_color_red);
		answer(info, colour);
		// Tapping this view is what makes the saved carVersion 1 in the last assertion.
		info.findViewById(R.id.soltaren_carinfo_mpv).performClick();

		click(info, R.id.soltaren_carinfo_iv);
		click(popup().getContentView(), R.id.choose_photo_album);
		// The album choice starts ACTION_PICK for a result; the test answers with a file Uri to a
		// PNG it wrote.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		click(info, R.id.bt_right);
		// Waits both for the form to close and for Constants.carPhoto, the photo path the saved
		// car later carries.
		waitFor(() -> info.isFinishing() && Constants.carPhoto != null);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		MyCarListActivity garage = open(MyCarListActivity.class);
		ListView list = (ListView) garage.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> list.getAdapter().getCount() == 2);
		CarInfo car = (CarInfo) list.getAdapter().getItem(1);
		assertEquals("沪C67890 卡罗拉 红色 1", car.getCarPlateNo() + " " + car.getCarModels() + " " + car.getCarColor() + " " + car.getCarVersion());
		assertEquals(Constants.carPhoto, car.getCarPhoto());
		// Downloads the photo from the server at the car's photo path and compares it byte for
		// byte with the file picked.
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				new URL("http://" + Constants.URL + "/" + car.getCarPhoto()).openStream().readAllBytes());
	}

	@Test
	public void givenCarGetsItsCameraPhotoAtOnceAndIsEdited() throws Exception {
		signIn();
		// Keeps the controller so the garage can be paused and resumed after the edit.
		ActivityController<MyCarListActivity> screen = Robolectric.buildActivity(MyCarListActivity.class).setup();
		MyCarListActivity garage = screen.get();
		ListView list = (ListView) garage.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		CarInfoActivity info = follow(garage, CarInfoActivity.class);
		info.findViewById(R.id.soltaren_carinfo_mpv).performClick();
		click(info, R.id.soltaren_carinfo_iv);
		click(popup().getContentView(), R.id.choose_photo_camera);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera Intent's EXTRA_OUTPUT Uri names where the picture is expected; the test
		// writes the PNG there itself and returns RESULT_OK with no data.
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera photo is uploaded when the result arrives, before the car is saved.
		waitFor(() -> Constants.carPhoto != null);

		click(info, R.id.bt_right);
		waitFor(info::isFinishing);
		screen.pause().resume();
		// the row shown stays tappable until the fresh list is back
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Waits until the reloaded row carries the new photo path.
		waitFor(() -> Constants.carPhoto.equals(((CarInfo) list.getAdapter().getItem(0)).getCarPhoto()));
		CarInfo car = (CarInfo) list.getAdapter().getItem(0);
		assertEquals("京A12345 大众朗逸 白色 1 " + Constants.carPhoto, car.getCarPlateNo() + " " + car.getCarModels()
				+ " " + car.getCarColor() + " " + car.getCarVersion() + " " + car.getCarPhoto());
	}

	@Test
	public void fromTheOrderFormAListedCarAndPhotoAreHandedBackWith104() throws Exception {
		signIn();
		OrderWashCarActivity order = open(OrderWashCarActivity.class);
		click(order, R.id.soltaren_order_carinfo_layout);
		CarInfoActivity info = follow(order, CarInfoActivity.class);
		// Opened from the order form, CarInfoActivity shows the user's cars in its own list.
		ListView mine = (ListView) info.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> mine.getChildCount() == 1);
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		assertEquals("京A12345 大众朗逸 白色", form(info));
		click(info, R.id.soltaren_carinfo_iv);
		click(popup().getContentView(), R.id.choose_photo_album);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		File photo = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		click(info, R.id.bt_right);
		// Saving here answers the order form with code 104 and the picked file's local path in
		// "imgPath".
		assertEquals(104, shadowOf(info).getResultCode());
		assertEquals(photo.getPath(), shadowOf(info).getResultIntent().getStringExtra("imgPath"));
		answer(order, info);
		// The order form shows the handed-back car as labelled plate, model and colour.
		assertEquals("车牌号:京A12345 车型:大众朗逸 颜色:白色", text(order, R.id.soltaren_order_carinfo));
	}

	@Test
	public void missingPlateSeriesOrColourEachGetTheirMessage() {
		signIn();
		// Each case is extra keys and values laid flat and adds one field; the message moves on:
		// none → plate, plate only → series, plate and series → colour.
		String[][] cases = { {}, { "num", "京A12345" }, { "num", "京A12345", "type", "朗逸" } };
		String[] messages = { "请填写您的车牌号", "请选择您的车系", "请填写您的爱车颜色" };
		for (int i = 0; i < cases.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("result", 104);
			for (int k = 0; k < cases[i].length; k += 2) {
				intent.putExtra(cases[i][k], cases[i][k + 1]);
			}
			CarInfoActivity info = open(CarInfoActivity.class, intent);
			click(info, R.id.bt_right);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			// A refused save leaves the form open.
			assertTrue(!info.isFinishing());
		}
	}

	@Test
	public void theFourColoursAnswerAtOnceAndOtherIsTypedIn() {
		int[] ids = { R.id.soltaren_color_black, R.id.soltaren_color_white, R.id.soltaren_color_red, R.id.soltaren_color_green };
		for (int id : ids) {
			CarColorActivity colour = open(CarColorActivity.class);
			click(colour, id);
			assertTrue(colour.isFinishing());
			// Each of the four colour buttons finishes at once with code 23 and its own label in
			// the "result" extra.
			assertEquals(23, shadowOf(colour).getResultCode());
			assertEquals(text(colour, id), shadowOf(colour).getResultIntent().getStringExtra("result"));
		}
		CarColorActivity colour = open(CarColorActivity.class);
		// "Other" opens EditActivity instead; the typed text is passed on under the same code 23.
		click(colour, R.id.soltaren_color_other);
		EditActivity edit = follow(colour, EditActivity.class);
		((EditText) edit.findViewById(R.id.edit_ed)).setText("香槟色");
		click(edit, R.id.bt_right);
		answer(colour, edit);
		assertEquals(23, shadowOf(colour).getResultCode());
		assertEquals("香槟色", shadowOf(colour).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aBrandLeadsToItsSeries() {
		CartypeActivity brands = open(CartypeActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.soltaren_mycarlist);
		// The seed lists three brands, 本田 third.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("本田", rowText(list, 2, R.id.soltaren_cartype_tv));
		list.performItemClick(list.getChildAt(2), 2, 2);
		CarItemTypeActivity series = follow(brands, CarItemTypeActivity.class);
		ListView names = (ListView) series.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> names.getChildCount() == 2);
		assertEquals("雅阁 思域", rowText(names, 0, R.id.soltaren_cartype_tv) + " " + rowText(names, 1, R.id.soltaren_cartype_tv));
		names.performItemClick(names.getChildAt(1), 1, 1);
		// The series screen answers with code 22 and the chosen name in "result".
		assertEquals(22, shadowOf(series).getResultCode());
		assertEquals("思域", shadowOf(series).getResultIntent().getStringExtra("result"));
	}

	private static android.widget.PopupWindow popup() {
		// The popup the app showed most recently.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String form(Activity info) {
		return text(info, R.id.soltaren_carinfo_carno) + " " + text(info, R.id.soltaren_carinfo_cartype) + " "
				+ text(info, R.id.soltaren_carinfo_carcolor);
	}

	private static String rowText(ListView list, int row, int id) {
		return ((android.widget.TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Unlike JobTestBase's click, which takes an Activity, this one takes any View so popup
	 * content can be clicked.
	 */
	private static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the looper is idled after each event so
		// posted work runs.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File image(File file) throws Exception {
		// A blank 8×6 image: only a valid PNG whose bytes can be compared is needed.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
