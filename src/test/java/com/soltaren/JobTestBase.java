/*
 * Shared base for the Robolectric tests: before each test it clears app-wide static state and
 * starts WashServer, and after it stops the server. In between it offers helpers to open screens,
 * follow the Intents they start, hand results back, click, read text, draw gestures and wait for
 * answers that arrive on other threads. Tests that need a user call signIn before opening any
 * screen, so the screen finds the profile when it is created.
 */
package com.soltaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.pingplusplus.android.PaymentActivity;
import com.soltaren.server.WashServer;
import com.soltaren.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each job against a fresh server replacement on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/** The seed's signed-up user. */
	protected static final String PHONE = "13800138000";

	protected WashServer server;
	/** One port for the whole run: MakeSureOrderActivity keeps the server's address in a static field. */
	private static int port;

	@Before
	public void startServer() throws Exception {
		// Clears every public non-final String field of Constants, so a profile or URL left by the
		// previous test cannot leak in.
		for (Field f : Constants.class.getFields()) {
			if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
				f.set(null, null);
			}
		}
		PaymentActivity.answerForTests = null;
		SMSSDK.unregisterAllEventHandler();
		// On the first test port is still 0, so a free port is chosen; it is then kept so every
		// later test reuses it.
		server = WashServer.start(port);
		port = server.port();
		Constants.URL = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the HTTP answers come from other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 15-second deadline; past it the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before each check so callbacks posted from the HTTP threads have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the screen through create, start, resume and visible before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Opens the screen that the activity started last, with the intent it started it with. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from the record, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		// Compares class names and, on a mismatch, names the component that was started instead.
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
		return open(type, next);
	}

	/** Hands the result that a finished screen set back to the screen that started it for a result. */
	protected static void answer(Activity from, Activity finished) {
		ShadowActivity done = shadowOf(finished);
		assertTrue("not finished", finished.isFinishing());
		// The request comes from from's record of for-result starts, so from must have started the
		// finished screen for a result.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, done.getResultCode(), done.getResultIntent());
	}

	/** Signs the seed's user in the way LoginActivity stores it. */
	protected static void signIn() {
		// commit writes synchronously, so screens opened right after already see the profile.
		RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE).edit()
				.putString("userName", "王先生").putString("userPhone", PHONE)
				.putString("prefere_code", "YX8801").putString("carPlateNo", "京A12345")
				.putString("carModels", "大众朗逸").putString("carColor", "白色").putString("carVersion", "0")
				.putString("userBalance", "50000").putString("rollCount", "2").commit();
		// Sets the Constants fields to match the stored values, since startServer cleared them.
		Constants.userName = "王先生";
		Constants.userPhone = PHONE;
		Constants.prefere_code = "YX8801";
		Constants.carPlateNo = "京A12345";
		Constants.userBalance = "50000";
	}

	protected static void click(Activity activity, int id) {
		// performClick returns false when the view has no listener, so the assertion catches a
		// view that isn't clickable.
		assertTrue("no click on " + id, activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A view that isn't a TextView throws ClassCastException.
		return ((TextView) view).getText().toString();
	}

	/** Draws the cells (0..8, row by row) on the gesture screen's pattern view. */
	protected static void drawPattern(Activity gesture, int... cells) {
		View view = gesture.findViewById(R.id.gesture_pattern);
		long t = SystemClock.uptimeMillis();
		// Runs cells.length + 1 events: DOWN on the first cell, MOVE on each next one, UP again on
		// the last; for 0, 4, 8 that is DOWN 0, MOVE 4, MOVE 8, UP 8.
		for (int k = 0; k <= cells.length; k++) {
			int cell = cells[Math.min(k, cells.length - 1)];
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each cell's centre: cell 4 sits in column 1, row 1, at 1.5/3 of the width and
			// height, the view's middle.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * view.getWidth() / 3,
					(cell / 3 + 0.5f) * view.getHeight() / 3, 0));
		}
	}

	/** The last SMS code that the SMS stand-in wrote to the log. */
	protected static String smsCode() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// Takes the last four characters of the newest line; with nothing logged, get(-1) throws.
		String line = logs.get(logs.size() - 1).msg;
		return line.substring(line.length() - 4);
	}
}
