/*
 * Covers ordering from a crew to payment. The order form refuses to submit until each field is
 * set, and it takes the values from child screens whose results are answered back. The map picker
 * and the coupon screen change the place and the price, and the confirm screen pays from the
 * wallet after a gesture pattern or through an external payment channel. Screens receive their
 * data as a DataPacket list under BaseActivity.DATA_PACKETS, built by packets. Server state and
 * Constants.userBalance are shared with the app, so a balance set before a step decides whether a
 * recharge is asked for.
 */
package com.soltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.pingplusplus.android.PaymentActivity;
import com.soltaren.activity.BaseActivity;
import com.soltaren.activity.CarInfoActivity;
import com.soltaren.activity.DetailLocationActivity;
import com.soltaren.activity.EditActivity;
import com.soltaren.activity.MakeSureOrderActivity;
import com.soltaren.activity.MapActivity;
import com.soltaren.activity.MyWashCouponsActivity;
import com.soltaren.activity.OrderDetailActivity;
import com.soltaren.activity.OrderWashCarActivity;
import com.soltaren.activity.PayActivity;
import com.soltaren.activity.SubBlockActivity;
import com.soltaren.activity.UnlockGesturePasswordActivity;
import com.soltaren.bean.OrderDetail;
import com.soltaren.bean.OrderItem;
import com.soltaren.model.DataPacket;
import com.soltaren.model.GroupList;
import com.soltaren.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class OrderTest extends JobTestBase {

	@Test
	public void formTakesEachFieldFromItsScreenAndHandsTheOrderToTheConfirmScreen() {
		signIn();
		// The crew arrives as a GroupList packet, and its coordinates decide where the map picker
		// opens.
		GroupList crew = new GroupList();
		crew.setGroupId("10102"); crew.setScore("4"); crew.setDistance("1500");
		crew.setLatitude("39.9000"); crew.setLongitude("116.3800");
		SubBlockActivity block = open(SubBlockActivity.class, packets(SubBlockActivity.class, crew));
		click(block, R.id.soltaren_group_employe_order);
		OrderWashCarActivity form = follow(block, OrderWashCarActivity.class);
		assertEquals("洗车组:10102", text(form, R.id.soltaren_order_group_employe_name));

		// Each complete runs before the next field is filled, checking that the form names the
		// first missing one in turn: name, phone, car, place, service.
		complete(form, "请输入联系人姓名");
		edit(form, R.id.soltaren_order_username_layout, "李雷");
		complete(form, "请输入联系电话");
		// The ten-digit number is refused with a toast and the edit screen stays open, so edit
		// does not answer. The eleven-digit number is then typed into that same screen.
		EditActivity phone = edit(form, R.id.soltaren_order_userphone_layout, "1390013900");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
		type(phone, R.id.edit_ed, "13900139000");
		click(phone, R.id.bt_right);
		answer(form, phone);

		complete(form, "请输入车辆信息");
		click(form, R.id.soltaren_order_carinfo_layout);
		CarInfoActivity car = follow(form, CarInfoActivity.class);
		// Waits for one car row and picks row 0.
		pick(car, R.id.soltaren_mycarlist, 1, 0);
		click(car, R.id.bt_right);
		answer(form, car);

		// the map picker opens at the crew's place; a nearby place and a description come back (105)
		complete(form, "请输入车辆位置信息");
		click(form, R.id.soltaren_order_location_layout);
		MapActivity map = follow(form, MapActivity.class);
		// The picker gets the crew's "39.9000" and "116.3800" as doubles.
		assertEquals(39.90, map.getIntent().getDoubleExtra("lati", 0), 1e-9);
		assertEquals(116.38, map.getIntent().getDoubleExtra("long", 0), 1e-9);
		shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(map,
				"geocoderSearch"), "geocoder")).setFromLocation(Arrays.asList(address("东长安街1号", 39.91, 116.41),
				address("王府井大街", 39.915, 116.412)));
		((MapView) map.findViewById(R.id.soltaren_main_map)).getMap()
				.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.91, 116.41)));
		// Two geocoder addresses give two rows. Row 1 joins its locality, sublocality and line
		// with the typed detail into the text shown on the form.
		pick(map, R.id.soltaren_map_list, 2, 1);
		DetailLocationActivity detail = follow(map, DetailLocationActivity.class);
		type(detail, R.id.soltaren_communication_ed, "B2停车场");
		click(detail, R.id.bt_right);
		answer(map, detail);
		answer(form, map);
		assertEquals("北京市东城区王府井大街B2停车场", text(form, R.id.soltaren_order_location));
		// the nearest crew at the new place, from washcar_appointmentWashcar
		waitFor(() -> text(form, R.id.soltaren_order_group_employe_name).equals("洗车组:10101"));

		complete(form, "请输入至少一项服务");
		int[] boxes = { R.id.soltaren_order_wash_checkbox, R.id.soltaren_order_allcar_checkbox,
				R.id.soltaren_order_dala_checkbox, R.id.soltaren_order_neishi_checkbox };
		String[] prices = { "25", "55", "235", "465" };
		// Each tick adds its service: 25, then +30 = 55, +180 = 235, +230 = 465, and unticking the
		// last box leaves 235.
		for (int i = 0; i < 4; i++) {
			((CheckBox) form.findViewById(boxes[i])).setChecked(true);
			assertEquals(prices[i], text(form, R.id.soltaren_order_price));
		}
		((CheckBox) form.findViewById(boxes[3])).setChecked(false);

		// The coupon row appears only after a wait. Row 0 of four coupons takes 10 off, giving 235
		// - 10 = 225.
		waitFor(() -> form.findViewById(R.id.soltaren_order_youhui_layout).getVisibility() == View.VISIBLE);
		click(form, R.id.soltaren_order_youhui_layout);
		MyWashCouponsActivity coupons = follow(form, MyWashCouponsActivity.class);
		pick(coupons, R.id.soltaren_mycarlist, 4, 0);
		answer(form, coupons);
		assertEquals(Arrays.asList("-10元", "225"), texts(form, R.id.soltaren_order_youhui_price, R.id.soltaren_order_price));
		// a service ticked after the coupon: the total is still the services less the coupon
		((CheckBox) form.findViewById(boxes[3])).setChecked(true);
		// 465 - 10 = 455, so the coupon stays applied when the services change.
		assertEquals("455", text(form, R.id.soltaren_order_price));
		((CheckBox) form.findViewById(boxes[3])).setChecked(false);

		click(form, R.id.soltaren_order_time_layout);
		// The positive button accepts the dialog's preset time. Idling the main looper lets the
		// chosen text land before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(form, R.id.soltaren_order_ordertime);

		click(form, R.id.soltaren_order_complete_btn);
		// The confirm screen shows every form field, with the ticked services joined in box order
		// and the total after the coupon.
		MakeSureOrderActivity confirm = follow(form, MakeSureOrderActivity.class);
		assertEquals(Arrays.asList("李雷", "13900139000", "车牌号:京A12345 车型:大众朗逸 颜色:白色", "北京市东城区王府井大街B2停车场",
				"外观精细整车清洗打蜡(含洗车)", "225元", "-10元", time), texts(confirm, R.id.soltaren_makesure_lianxiren,
				R.id.soltaren_makesure_phone, R.id.uuwah_makesure_carinfo, R.id.soltaren_makesure_carlocation,
				R.id.soltaren_makesure_sevice, R.id.make_sure_order_price, R.id.soltaren_makesure_youhui,
				R.id.soltaren_makesure_time));
	}

	@Test
	public void formWithoutCrewRefusesAndBackKeepsTheForm() {
		signIn();
		OrderWashCarActivity form = open(OrderWashCarActivity.class);
		// Opened without a place, the form finds no crew and hides the crew row.
		waitFor(() -> form.findViewById(R.id.soltaren_order_group_employe_name).getVisibility() == View.GONE);
		edit(form, R.id.soltaren_order_username_layout, "李雷");
		((CheckBox) form.findViewById(R.id.soltaren_order_allcar_checkbox)).setChecked(true);
		complete(form, "抱歉，附近没有匹配小组!");

		// Back finishes the form, yet a new form gets back the name, the box and its price of 30.
		form.onBackPressed();
		assertTrue(form.isFinishing());
		OrderWashCarActivity again = open(OrderWashCarActivity.class);
		assertEquals("李雷", text(again, R.id.soltaren_order_username));
		assertTrue(((CheckBox) again.findViewById(R.id.soltaren_order_allcar_checkbox)).isChecked());
		assertEquals("30", text(again, R.id.soltaren_order_price));
	}

	@Test
	public void walletAsksForARechargeOrPaysAfterTheGesture() {
		signIn();
		// Amounts count in hundredths on the balance side, so 2000 is short of the 2500 that an
		// amount of 25 costs. The left button of the dialog opens PayActivity.
		Constants.userBalance = "2000";
		MakeSureOrderActivity confirm = confirm("25", null);
		click(confirm, R.id.order_wash_btn);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tip_btn_left).performClick());
		follow(confirm, PayActivity.class);

		// no pattern yet: a too short one is refused, then the drawn one becomes the pattern
		Constants.userBalance = "50000";
		click(confirm, R.id.order_wash_btn);
		UnlockGesturePasswordActivity gesture = follow(confirm, UnlockGesturePasswordActivity.class);
		// Three cells are refused with a tip and the screen stays. The four-cell 0, 4, 8, 5 then
		// becomes the saved pattern and pays.
		draw(gesture, false, "至少连接4个点", 0, 1, 2);
		draw(gesture, true, null, 0, 4, 8, 5);
		answer(confirm, gesture);
		assertEquals("1002", server.orderState(openedOrder(confirm)));
		// 50000 - 2500 = 47500, both on the server and in Constants.
		assertEquals(Arrays.asList("47500", "47500"), Arrays.asList(server.balance(PHONE), Constants.userBalance));

		// with the pattern saved: a wrong one is refused, the right one pays
		// a booking: the server holds the chosen time
		MakeSureOrderActivity second = confirm("30", "2027年01月05日 09:30");
		click(second, R.id.order_wash_btn);
		gesture = follow(second, UnlockGesturePasswordActivity.class);
		// 0, 4, 8, 7 differs from the saved pattern and is refused. 0, 4, 8, 5 pays 3000 more,
		// leaving 44500.
		draw(gesture, false, "手势密码错误，请重试", 0, 4, 8, 7);
		draw(gesture, true, null, 0, 4, 8, 5);
		answer(second, gesture);
		String booked = openedOrder(second);
		assertEquals("44500", server.balance(PHONE));
		// Reads the server's order record by reflection, and the booking time must be kept there
		// as yyyy-MM-dd HH:mm:ss.
		assertEquals("2027-01-05 09:30:00", ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(server, "state"), "order", ClassParameter.from(String.class, booked)),
				"appointTime"));
	}

	@Test
	public void weChatUnpaidChangesNothingAndAlipaySuccessOpensTheOrder() throws Exception {
		signIn();
		MakeSureOrderActivity confirm = confirm("25", null);
		click(confirm, R.id.order_weixin_layout);
		// With no success answer set, the payment screen reports no success, so the order stays at
		// 1001 and no screen opens.
		String order = pay(confirm, "wx");
		assertEquals("1001", server.orderState(order));
		assertNull(shadowOf(confirm).getNextStartedActivity());

		// With a success answer, the same flow on the alipay channel moves the order to 1002 and
		// opens its detail.
		PaymentActivity.answerForTests = "success";
		click(confirm, R.id.order_zhifubao_layout);
		order = pay(confirm, "alipay");
		assertEquals(order, openedOrder(confirm));
		assertEquals("1002", server.orderState(order));
	}

	/** The server gone after the charge: reporting the payment, then a new order, each say they failed. */
	@Test
	public void lostServerSaysThePaymentOrTheOrderFailed() {
		signIn();
		PaymentActivity.answerForTests = "success";
		MakeSureOrderActivity confirm = confirm("25", null);
		click(confirm, R.id.order_zhifubao_layout);
		click(confirm, R.id.order_wash_btn);
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent charge = shadowOf(confirm).getNextStartedActivity();
		// The server stops after the charge intent is taken but before the payment screen answers.
		// Reporting the paid charge then fails, a second submit fails at creating the order, and
		// the confirm screen stays.
		server.stop();
		answer(confirm, open(PaymentActivity.class, charge));
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		click(confirm, R.id.order_wash_btn);
		waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(confirm.isFinishing());
	}

	/** Pays through the payment screen that the confirm screen starts; gives the order number. */
	private String pay(MakeSureOrderActivity confirm, String channel) throws Exception {
		click(confirm, R.id.order_wash_btn);
		// The charge screen is started asynchronously, so it is awaited with peek before being
		// taken.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent intent = shadowOf(confirm).getNextStartedActivity();
		assertEquals("com.soltaren.wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
		// The charge JSON holds the channel, the amount in hundredths (25 gives 2500) and the
		// order number that this method returns.
		JSONObject charge = new JSONObject(intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
		assertEquals(channel, charge.getString("channel"));
		assertEquals(2500, charge.getInt("amount"));
		answer(confirm, open(PaymentActivity.class, intent));
		// Idling runs the work posted while answering the result before the order's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		return charge.getString("order_no");
	}

	/** The order that the confirm screen, now ended, opened in OrderDetailActivity. */
	@SuppressWarnings("unchecked")
	private static String openedOrder(MakeSureOrderActivity confirm) {
		// Waits for the confirm screen to finish, then reads the order id from the first packet of
		// the detail intent it started.
		waitFor(() -> confirm.isFinishing());
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		return ((OrderItem) ((ArrayList<DataPacket>) next.getSerializableExtra(BaseActivity.DATA_PACKETS)).get(0))
				.getOrderId();
	}

	/**
	 * Builds the order for the confirm screen. A null time means washing now, and a time makes it
	 * a booking kept on the server.
	 */
	private static MakeSureOrderActivity confirm(String amount, String time) {
		OrderDetail o = new OrderDetail();
		o.setUserName("王先生"); o.setUserPhone(PHONE); o.setCarInfo("京A12345"); o.setCarType("大众朗逸");
		o.setCarColor("白色"); o.setCarLocation("东长安街1号"); o.setService("外观精细"); o.setAmonut(amount);
		o.setGroupId("10101"); o.setCityCode("010"); o.setLatitude("39.91"); o.setLongitude("116.41");
		o.setOrderTime(time);
		return open(MakeSureOrderActivity.class, packets(MakeSureOrderActivity.class, o));
	}

	private static Intent packets(Class<?> type, DataPacket packet) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(BaseActivity.DATA_PACKETS,
				new ArrayList<DataPacket>(Arrays.asList(packet)));
	}

	private static void complete(OrderWashCarActivity form, String message) {
		// A refused submit must toast exactly message and start no screen.
		click(form, R.id.soltaren_order_complete_btn);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	private static EditActivity edit(OrderWashCarActivity form, int row, String value) {
		click(form, row);
		EditActivity edit = follow(form, EditActivity.class);
		type(edit, R.id.edit_ed, value);
		click(edit, R.id.bt_right);
		// The form is answered only when the edit screen finished, so after a refused value the
		// caller can retype on the returned screen.
		if (edit.isFinishing())
			answer(form, edit);
		return edit;
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static java.util.List<String> texts(Activity activity, int... ids) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(text(activity, id));
		return texts;
	}

	private static void pick(Activity activity, int list, int rows, int row) {
		ListView view = (ListView) activity.findViewById(list);
		waitFor(() -> view.getAdapter().getCount() == rows);
		// The row index serves as both position and id.
		view.performItemClick(null, row, row);
	}

	private static Address address(String line, double lat, double lon) {
		Address address = new Address(Locale.CHINA);
		// Every address has the same locality, sublocality and code "010", so the rows differ only
		// in their line and coordinates.
		address.setAddressLine(0, line); address.setLocality("北京市"); address.setSubLocality("东城区"); address.setPostalCode("010");
		address.setLatitude(lat); address.setLongitude(lon);
		return address;
	}

	/** Draws the cells on the gesture screen's pattern view; the screen ends, or stays saying the tip. */
	private static void draw(Activity gesture, boolean ends, String tip, int... cells) {
		// ends says whether the gesture screen finished, and the tip text is checked only when one
		// is given.
		drawPattern(gesture, cells);
		assertEquals(ends, gesture.isFinishing());
		if (tip != null)
			assertEquals(tip, text(gesture, R.id.gesture_tips));
	}
}
