/*
 * Robolectric tests that drive the sign-in, sign-up, password-reset, settings and member-centre
 * screens against the server JobTestBase starts. They check what each screen shows and toasts,
 * what lands in the "soltaren" shared preferences, and what the server's own state holds. A screen
 * is either opened directly with open or reached with follow from the Intent the previous screen
 * started, and results travel back with answer. SMS codes are read from the log by smsCode, so a
 * code must be requested before it is typed. The map screen a test builds is kept in main so
 * closeMap can tear it down afterwards.
 */
package com.soltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.soltaren.activity.EditActivity;
import com.soltaren.activity.ForgetPassWordActivity;
import com.soltaren.activity.LoginActivity;
import com.soltaren.activity.MainActivity;
import com.soltaren.activity.MyWalletActivity;
import com.soltaren.activity.OrderActivity;
import com.soltaren.activity.RegisterActivity;
import com.soltaren.activity.SettingActivity;
import com.soltaren.activity.UserActivity;
import com.soltaren.activity.UserInfoActivity;
import com.soltaren.activity.WebActivity;
import com.soltaren.utils.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AccountTest extends JobTestBase {
	private static final String NEW_PHONE = "19912345678";
	private ActivityController<MainActivity> main;

	/**
	 * JUnit makes a new instance per test, so main is null unless the running test built the map
	 * screen.
	 */
	@After
	public void closeMap() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void loginFromTheMapStoresTheProfileAndTheMapShowsIt() {
		// setup runs the whole create-to-resume path; with no stored profile the top bar shows the
		// not-signed-in greeting.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("客官，您尚未登录哦～", text(main.get(), R.id.soltaren_main_top_car_no_tv_left));
		click(main.get(), R.id.soltaren_main_top_login);
		LoginActivity login = follow(main.get(), LoginActivity.class);
		type(login, R.id.regist_phone_et, PHONE);
		click(login, R.id.regist_getchecknumber_btn);
		// The code button is disabled as soon as a code is requested; the wait for "59秒" shows the
		// countdown has ticked once.
		assertFalse(login.findViewById(R.id.regist_getchecknumber_btn).isEnabled());
		waitFor(() -> text(login, R.id.regist_getchecknumber_btn).equals("59秒"));
		type(login, R.id.regist_checknumber_et, smsCode());
		click(login, R.id.regist_next_btn);
		// The login screen finishes itself only after the server accepts the code.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences stored = prefs();
		assertEquals("王先生", stored.getString("userName", null));
		assertEquals("YX8801", stored.getString("prefere_code", null));
		assertEquals("京A12345", stored.getString("carPlateNo", null));
		// The balance is stored raw as "50000" but the map shows "余额:500", a factor of 100 between
		// stored and shown.
		assertEquals("50000", stored.getString("userBalance", null));

		// Pausing and resuming the map is what lets it show the new login; without it the top bar
		// would keep the greeting.
		main.pause().resume();
		assertEquals("王先生", Constants.userName);
		// 13800138000 is shown as 138****8000, its middle four digits hidden, with the plate in
		// brackets after it.
		assertEquals("138****8000(京A12345)", text(main.get(), R.id.soltaren_main_top_car_no_tv_left));
		assertEquals("京A12345", text(main.get(), R.id.soltaren_main_top_car_no_tv));
		assertEquals("余额:500", text(main.get(), R.id.soltaren_main_top_balance_left));
		assertEquals(View.GONE, main.get().findViewById(R.id.soltaren_main_top_login).getVisibility());
	}

	@Test
	public void loginRefusesAShortPhoneAnEmptyCodeAndAWrongCode() {
		LoginActivity login = open(LoginActivity.class);
		// Ten digits, one short of eleven, so the number is refused before any code is sent and
		// the button stays enabled.
		type(login, R.id.regist_phone_et, "1380013800");
		click(login, R.id.regist_getchecknumber_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.regist_getchecknumber_btn).isEnabled());

		type(login, R.id.regist_phone_et, PHONE);
		click(login, R.id.regist_next_btn);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		click(login, R.id.regist_getchecknumber_btn);
		// Takes whichever of "0000" and "1111" differs from the code just sent, so the typed code
		// is always wrong.
		type(login, R.id.regist_checknumber_et, smsCode().equals("0000") ? "1111" : "0000");
		click(login, R.id.regist_next_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login stores nothing.
		assertNull(prefs().getString("userName", null));
	}

	@Test
	public void registerChecksThePhoneAndMakesTheUser() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.regist_phone_et, NEW_PHONE);
		// Typing the number alone starts the availability check; its answer shows up in the
		// "soltaren" log, not as a toast.
		waitFor(() -> logged("该手机号可以注册"));
		click(register, R.id.regist_getchecknumber_btn);
		waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.regist_password_et, "abc123");
		type(register, R.id.regist_repassword_et, "abc123");
		type(register, R.id.regist_checknumber_et, smsCode());
		click(register, R.id.regist_next_btn);
		waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Reads the password straight from the server's state, proving the user was created with
		// it.
		assertEquals("abc123", password(NEW_PHONE));
	}

	@Test
	public void registerTellsThatThePhoneIsTakenAndStaysOpen() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.regist_phone_et, PHONE);
		// PHONE is the seed's signed-up user, so the check reports it taken; the later submit gets
		// the same refusal and the screen stays open.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		click(register, R.id.regist_getchecknumber_btn);
		waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.regist_password_et, "abc123");
		type(register, R.id.regist_repassword_et, "abc123");
		type(register, R.id.regist_checknumber_et, smsCode());
		click(register, R.id.regist_next_btn);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerRefusesDifferentOrShortPasswordsAndAnEmptyCode() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.regist_phone_et, NEW_PHONE);
		type(register, R.id.regist_password_et, "abc123");
		// These checks are asserted right after each click without waitFor, in order: match, at
		// least six characters, then a code.
		type(register, R.id.regist_repassword_et, "abc124");
		click(register, R.id.regist_next_btn);
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		// "abc12" has five characters, one under the six-character minimum.
		type(register, R.id.regist_password_et, "abc12");
		type(register, R.id.regist_repassword_et, "abc12");
		click(register, R.id.regist_next_btn);
		assertEquals("密码过短，请输入大于等于6位的密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist_password_et, "abc123");
		type(register, R.id.regist_repassword_et, "abc123");
		click(register, R.id.regist_next_btn);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordSetsTheNewOne() {
		ForgetPassWordActivity forget = open(ForgetPassWordActivity.class);
		type(forget, R.id.regist_phone_et, PHONE);
		click(forget, R.id.regist_getchecknumber_btn);
		type(forget, R.id.regist_password_et, "654321");
		type(forget, R.id.regist_repassword_et, "654321");
		type(forget, R.id.regist_checknumber_et, smsCode());
		// The reset screen's submit button has its own id, Re_next_btn, not regist_next_btn.
		click(forget, R.id.Re_next_btn);
		waitFor(forget::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", password(PHONE));
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhonesAndAClosedScreenChangesNothing() {
		// A form filled in and then destroyed without submitting must leave the stored password
		// alone.
		ActivityController<ForgetPassWordActivity> closed = Robolectric.buildActivity(ForgetPassWordActivity.class).setup();
		type(closed.get(), R.id.regist_phone_et, PHONE);
		type(closed.get(), R.id.regist_password_et, "111111");
		closed.pause().stop().destroy();
		ForgetPassWordActivity forget = open(ForgetPassWordActivity.class);
		// NEW_PHONE is not a seeded user, so the server refuses the reset.
		type(forget, R.id.regist_phone_et, NEW_PHONE);
		click(forget, R.id.regist_getchecknumber_btn);
		type(forget, R.id.regist_password_et, "654321");
		type(forget, R.id.regist_repassword_et, "654321");
		type(forget, R.id.regist_checknumber_et, smsCode());
		click(forget, R.id.Re_next_btn);
		waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		// "123456" is PHONE's password as the server seeds it; both the abandoned screen and the
		// refused reset leave it unchanged.
		assertEquals("123456", password(PHONE));
	}

	@Test
	public void settingsCallClearAboutAndSignOut() throws Exception {
		// Storing the profile before the map is built makes its first resume show the signed-in
		// top bar.
		signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("138****8000(京A12345)", text(main.get(), R.id.soltaren_main_top_car_no_tv_left));
		click(main.get(), R.id.soltaren_main_left_setting_layout);
		SettingActivity setting = follow(main.get(), SettingActivity.class);

		click(setting, R.id.soltaren_setting_telphone);
		// getNextStartedActivity takes the call Intent out of the record, so the later follow does
		// not pick it up.
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// A file one folder deep under the cache dir shows that clearing the cache removes nested
		// files too.
		File cached = new File(setting.getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		click(setting, R.id.soltaren_setting_clear_cache);
		assertFalse(cached.exists());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

		click(setting, R.id.soltaren_setting_about_us);
		// peek leaves the Intent in place so follow on the next line can still take it and open
		// the web screen.
		Intent about = shadowOf(setting).peekNextStartedActivity();
		assertEquals("http://" + Constants.URL + "/page/html/about.html", about.getStringExtra("url"));
		follow(setting, WebActivity.class);

		click(setting, R.id.soltaren_setting_exit);
		assertTrue(setting.isFinishing());
		// Signing out removes the stored phone, and after a resume the map is back to its
		// signed-out top bar.
		assertNull(prefs().getString("userPhone", null));
		main.pause().resume();
		assertEquals("客官，您尚未登录哦～", text(main.get(), R.id.soltaren_main_top_car_no_tv_left));
		assertEquals(View.GONE, main.get().findViewById(R.id.soltaren_main_top_balance_left).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.soltaren_main_top_login).getVisibility());
	}

	@Test
	public void memberCentreShowsAndEditsTheProfileOrdersAndWallet() {
		signIn();
		UserActivity user = open(UserActivity.class);
		click(user, R.id.user_item_layout);
		UserInfoActivity info = follow(user, UserInfoActivity.class);
		assertEquals("王先生", text(info, R.id.user_info_nicheng));
		assertEquals(PHONE, text(info, R.id.user_info_phone));
		// Each pair is the row to tap and the text view showing its value; the loop edits every
		// field through EditActivity.
		int[][] rows = {{R.id.user_info_nicheng_layout, R.id.user_info_nicheng},
				{R.id.user_info_email_layout, R.id.user_info_email},
				{R.id.user_info_city_layout, R.id.user_info_city},
				{R.id.user_info_location_layout, R.id.user_info_location}};
		for (int[] row : rows) {
			click(info, row[0]);
			EditActivity edit = follow(info, EditActivity.class);
			// Adding the view id to "新值" makes each typed value distinct, so a value landing in
			// the wrong field would fail.
			type(edit, R.id.edit_ed, "新值" + row[1]);
			click(edit, R.id.bt_right);
			// answer delivers EditActivity's result to the info screen, which then shows the new
			// value.
			answer(info, edit);
			assertEquals("新值" + row[1], text(info, row[1]));
		}

		click(user, R.id.user_dingdan_layout);
		OrderActivity orders = follow(user, OrderActivity.class);
		// The server's seed gives the signed-in user four orders; the list fills once the answer
		// arrives.
		waitFor(() -> ((ListView) orders.findViewById(R.id.order_list)).getAdapter().getCount() == 4);
		click(user, R.id.user_qianbao_layout);
		assertEquals("王先生", text(follow(user, MyWalletActivity.class), R.id.wallet_nicheng));
	}

	/**
	 * setText fires the field's TextWatchers, which is what starts the register screen's
	 * availability check.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The same preferences file and mode signIn writes to.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE);
	}

	/**
	 * Scans every line logged under "soltaren" for an exact match of the message.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("soltaren")) {
			if (text.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls state.user(phone) on the server's state by reflection and reads its password field; an
	 * unknown phone fails the assertNotNull.
	 */
	private String password(String phone) {
		Object user = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "state"), "user",
				ClassParameter.from(String.class, phone));
		assertNotNull(user);
		return ReflectionHelpers.getField(user, "password");
	}
}
