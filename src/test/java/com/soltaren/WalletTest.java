/*
 * Robolectric tests of the wallet screens reached from the main menu: recharge, balance details,
 * wash coupons, discount codes, messages, feedback and invitations. Each test signs in, opens a
 * screen through fromMain or an explicit intent, drives the widgets, and then checks three things:
 * the toasts, the rows of the shared list view, and the state of the test server. The pay helper
 * passes the charge intent to the payment screen and hands that screen's outcome back to
 * PayActivity. The page helper fetches the HTML a WebActivity was asked to load. State outlives
 * single calls here: the static PaymentActivity.answerForTests, Constants.userBalance and the
 * "soltaren" shared preferences.
 */
package com.soltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.pingplusplus.android.PaymentActivity;
import com.soltaren.activity.BalanceDetailActivity;
import com.soltaren.activity.CommunicationActivity;
import com.soltaren.activity.EditActivity;
import com.soltaren.activity.FavourableActivity;
import com.soltaren.activity.MainActivity;
import com.soltaren.activity.MainApplication;
import com.soltaren.activity.MyMessageActivity;
import com.soltaren.activity.MyWashCouponsActivity;
import com.soltaren.activity.OrderWashCarActivity;
import com.soltaren.activity.PayActivity;
import com.soltaren.activity.ShareActivity;
import com.soltaren.activity.UnlockGesturePasswordActivity;
import com.soltaren.activity.WebActivity;
import com.soltaren.utils.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WalletTest extends JobTestBase {

	/**
	 * Opens the main screen, clicks the menu entry with this id and returns the screen of the
	 * given type that the click started, as follow gives it.
	 */
	private static <T extends Activity> T fromMain(int id, Class<T> type) {
		MainActivity main = open(MainActivity.class);
		click(main, id);
		return follow(main, type);
	}

	private static void waitForToast(String text) {
		// Used for toasts that follow an asynchronous answer; toasts raised synchronously by the
		// click are checked with a plain assertEquals right after it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the view id in each row of the screen's list, once it has rows. */
	private static List<String> rows(Activity activity, int id) {
		// Balance details, coupons and messages all use the list id soltaren_mycarlist, so one
		// lookup serves every screen. The wait means rows never returns an empty list; an empty
		// screen keeps it waiting instead.
		ListView list = (ListView) activity.findViewById(R.id.soltaren_mycarlist);
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) row(activity, i).findViewById(id)).getText().toString());
		return out;
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.soltaren_mycarlist);
		// Builds a fresh row with no recycled view. The texts and backgrounds read from it come
		// from the adapter's binding of that position, not from a laid-out screen.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The position is passed as the item id too, so a click handler that reads either value sees
	 * the same number.
	 */
	private static void tapRow(Activity activity, int position) {
		((ListView) activity.findViewById(R.id.soltaren_mycarlist)).performItemClick(row(activity, position), position, position);
	}

	/** Presses the recharge button and runs the payment screen it starts; its charge JSON. */
	private static String pay(PayActivity pay) {
		click(pay, R.id.order_wash_btn);
		// the started screens are kept app-wide, newest first: wait for the payment to be the newest
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult().intent.hasExtra(PaymentActivity.EXTRA_CHARGE));
		// Peeking does not consume the started intent, so the same newest entry is read again for
		// its extras.
		Intent intent = shadowOf(pay).peekNextStartedActivityForResult().intent;
		String charge = intent.getStringExtra(PaymentActivity.EXTRA_CHARGE);
		// Runs the payment screen from that very intent and passes its outcome back to pay, which
		// reacts as after a real payment.
		answer(pay, open(PaymentActivity.class, intent));
		return charge;
	}

	/** Follows a screen to the WebActivity it opened and fetches the page the web view loads; its text. */
	private String page(Activity from, String title) throws Exception {
		WebActivity web = follow(from, WebActivity.class);
		assertEquals(title, text(web, R.id.tv_title));
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The page must come from the test server's /page/html/ path; any other host or path fails
		// here with the URL as message.
		assertTrue(url, url.startsWith("http://" + server.base() + "/page/html/"));
		// Robolectric's WebView only records the URL and loads nothing, so the page is fetched
		// directly over HTTP to check its content.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void rechargeUnpaidChangesNothingPaidAddsTheAmount() {
		signIn();
		PayActivity pay = fromMain(R.id.soltaren_left_layout_charge_tv, PayActivity.class);
		Spinner amounts = (Spinner) pay.findViewById(R.id.field_item_spinner_content);
		assertEquals("充值100元", amounts.getItemAtPosition(0));
		// Index 1 is the 300元 amount, as the button text awaited next confirms.
		amounts.setSelection(1);
		waitFor(() -> text(pay, R.id.order_wash_btn).equals("充值(300元)"));
		// answerForTests is not set yet, so this WeChat payment does not succeed: the balance
		// stays 50000 and the screen stays open.
		assertTrue(pay(pay).contains("\"channel\":\"wx\""));
		assertEquals("50000", server.balance(PHONE));
		assertFalse(pay.isFinishing());

		// A static field, so every later payment in this test answers "success" as well.
		PaymentActivity.answerForTests = "success";
		click(pay, R.id.order_zhifubao_layout);
		assertTrue(pay(pay).contains("\"channel\":\"alipay\""));
		// 80000 = 50000 + 30000: balances are kept in hundredths of a yuan, so the 300元 recharge
		// adds 30000.
		waitFor(() -> pay.isFinishing() && "80000".equals(Constants.userBalance));
		assertEquals("80000", server.balance(PHONE));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// A successful recharge opens the balance details. With no lock pattern saved, the next
		// started screen is the gesture unlock one.
		follow(pay, BalanceDetailActivity.class);
		assertEquals(UnlockGesturePasswordActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void balanceDetailsListSignedAmountsOrSayThereAreNone() {
		signIn();
		BalanceDetailActivity details = fromMain(R.id.soltaren_left_layout_charge_details_tv, BalanceDetailActivity.class);
		assertEquals(List.of("消费", "充值", "充值", "赠送"), rows(details, R.id.soltaren_yuemingxi_name));
		// The expected strings mix the ASCII "+" with the full-width "＋" and "－" row by row, so
		// they must be kept character for character.
		assertEquals(List.of("－55元", "+175元", "+300元", "＋80元"), rows(details, R.id.soltaren_yuemingxi_jine));

		// Switches the stored phone to a number with no records; opening the details again then
		// gives a toast instead of rows.
		RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE).edit()
				.putString("userPhone", "13900139000").commit();
		fromMain(R.id.soltaren_left_layout_charge_details_tv, BalanceDetailActivity.class);
		waitForToast("没有消费信息");
	}

	@Test
	public void couponsShowAndCanBeGivenToAFriend() {
		signIn();
		MyWashCouponsActivity coupons = fromMain(R.id.soltaren_main_left_wodexichequan_layout, MyWashCouponsActivity.class);
		assertEquals(List.of("10", "5", "5", "8"), rows(coupons, R.id.soltaren_coupons_item_money_tv));
		assertEquals("新用户洗车券", rows(coupons, R.id.soltaren_coupons_item_name_tv).get(0));
		assertEquals(List.of("有效日期截至:永久", "有效日期截至:2099-12-31"),
				rows(coupons, R.id.soltaren_coupons_item_validdate_tv).subList(0, 2));
		// Expected backgrounds by row: rows 0 and 1 are unexpired, row 2 is used, row 3 is
		// expired.
		int[] states = {R.drawable.soltaren_coupons_weiguoqi, R.drawable.soltaren_coupons_weiguoqi,
				R.drawable.soltaren_coupons_yishiyong, R.drawable.soltaren_coupons_yiguoqi};
		for (int i = 0; i < states.length; i++)
			assertEquals(states[i], shadowOf(row(coupons, i).findViewById(R.id.soltaren_coupons_item_iv).getBackground())
					.getCreatedFromResId());

		// A 7-digit number is refused before any request, so its toast is asserted right away
		// without waiting.
		giveFirstCoupon(coupons, "1390013");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		giveFirstCoupon(coupons, "13900139000");
		waitForToast("转赠成功");
		// The server now files coupon 301 under the friend's phone.
		assertEquals("13900139000 1001", server.coupon("301"));
		// The given coupon leaves the list and the remaining rows move up, from 10,5,5,8 to 5,5,8.
		assertEquals(List.of("5", "5", "8"), rows(coupons, R.id.soltaren_coupons_item_money_tv));
	}

	private static void giveFirstCoupon(MyWashCouponsActivity coupons, String phone) {
		tapRow(coupons, 0);
		// Tapping a coupon opens a dialog; its left button leads to the phone entry screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_btn_left).performClick();
		EditActivity edit = follow(coupons, EditActivity.class);
		((EditText) edit.findViewById(R.id.edit_ed)).setText(phone);
		click(edit, R.id.bt_right);
		// Hands the edit screen's result, with the typed phone, back to the coupon list.
		answer(coupons, edit);
	}

	@Test
	public void couponPickedFromTheOrderForm() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWashCarActivity.class)
				.putExtra("lati", "39.91").putExtra("long", "116.41").putExtra("citycode", "010").putExtra("type", "1");
		OrderWashCarActivity order = open(OrderWashCarActivity.class, intent);
		click(order, R.id.soltaren_order_youhui_layout);
		MyWashCouponsActivity coupons = follow(order, MyWashCouponsActivity.class);
		// Called only to wait until the coupon rows have loaded.
		rows(coupons, R.id.soltaren_coupons_item_money_tv);
		tapRow(coupons, 2);
		assertEquals("该使用券已经使用", ShadowToast.getTextOfLatestToast());
		tapRow(coupons, 3);
		assertEquals("该使用券已经过期", ShadowToast.getTextOfLatestToast());
		// Used and expired coupons are refused with a toast, and the picker stays open rather than
		// returning a coupon to the order.
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void discountCodeIsCheckedAndGivesABonusOnTheNextRecharge() throws Exception {
		// Not signed in yet: the first code is applied while signed out.
		FavourableActivity favourable = fromMain(R.id.soltaren_main_left_huoquyouhui_layout, FavourableActivity.class);
		EditText code = (EditText) favourable.findViewById(R.id.edit_ed);
		click(favourable, R.id.order_item_btn);
		assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
		code.setText("YX8802");
		click(favourable, R.id.order_item_btn);
		waitForToast("应用成功");

		signIn();
		favourable = fromMain(R.id.soltaren_main_left_huoquyouhui_layout, FavourableActivity.class);
		code = (EditText) favourable.findViewById(R.id.edit_ed);
		// YX8801 is this user's own invite code, as the share test shows, and it is refused at
		// once without waiting.
		code.setText("YX8801");
		click(favourable, R.id.order_item_btn);
		assertEquals("请输入正确优惠码", ShadowToast.getTextOfLatestToast());
		code.setText("YX0000");
		click(favourable, R.id.order_item_btn);
		// An unknown code is rejected only after the server answers, hence the wait.
		waitForToast("邀请码无效");
		click(favourable, R.id.bt_right);
		assertTrue(page(favourable, "优惠规则").contains("<html"));

		PaymentActivity.answerForTests = "success";
		// With a lock pattern saved, the successful recharge below does not start the gesture
		// screen (checked after the balance details).
		MainApplication.getInstance().getLockPatternUtils().saveLockPattern(List.of(0, 1, 2, 5));
		PayActivity pay = fromMain(R.id.soltaren_left_layout_charge_tv, PayActivity.class);
		assertEquals("充值100元(已用邀请码，另有赠送)",
				((Spinner) pay.findViewById(R.id.field_item_spinner_content)).getSelectedItem());
		pay(pay);
		waitFor(pay::isFinishing);
		// 62000 = 50000 + 10000 for the 100元 recharge + 2000 for the 20元 bonus the code gives,
		// matching the two newest detail rows.
		assertEquals("62000", server.balance(PHONE));
		BalanceDetailActivity details = follow(pay, BalanceDetailActivity.class);
		assertFalse(shadowOf(pay).getNextStartedActivity().getComponent().getClassName().contains("Gesture"));
		assertEquals(List.of("+100元", "＋20元"), rows(details, R.id.soltaren_yuemingxi_jine).subList(0, 2));
		// The code applied while signed out is gone from the preferences once the recharge has
		// used it.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE)
				.getString("favourable_code", null));
	}

	@Test
	public void messagesListAndOpenTheirPage() throws Exception {
		signIn();
		MyMessageActivity messages = fromMain(R.id.soltaren_main_left_wodexiaoxi_layout, MyMessageActivity.class);
		assertEquals(List.of("优惠券到账", "上门洗车服务开通"), rows(messages, R.id.message_item_title));
		tapRow(messages, 0);
		assertTrue(page(messages, "优惠券到账").contains("您获得一张10元洗车优惠券"));
	}

	@Test
	public void feedbackIsSent() {
		signIn();
		CommunicationActivity feedback = fromMain(R.id.soltaren_main_left_yijianfankui_layout, CommunicationActivity.class);
		((EditText) feedback.findViewById(R.id.soltaren_communication_ed)).setText("师傅很准时");
		click(feedback, R.id.bt_right);
		waitForToast("意见提交成功");
		// Reads the server's private state.feedbacks list by reflection; the first entry is the
		// one just sent.
		List<?> sent = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "feedbacks");
		assertEquals("师傅很准时", ReflectionHelpers.getField(sent.get(0), "feedback_content"));
	}

	@Test
	public void inviteShowsTheCodeAndOpensTheWeChatWindow() {
		signIn();
		ShareActivity share = fromMain(R.id.soltaren_main_left_yaoqingpengyou_layout, ShareActivity.class);
		assertEquals("YX8801", text(share, R.id.share_code));
		click(share, R.id.share_btn);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		// Tapping the WeChat item closes the popup and logs the share under the WXAPI tag.
		window.getContentView().findViewById(R.id.share_weixin).performClick();
		assertFalse(window.isShowing());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("分享到微信好友"));
	}
}
