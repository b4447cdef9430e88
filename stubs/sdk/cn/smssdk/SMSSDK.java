/*
 * Stand-in for the SMS verification SDK (cn.smssdk), which can't be had here.
 * No text message leaves the device: getVerificationCode makes a 4-digit code for the phone, keeps it
 * and "sends" it to the log, tag "SMSSDK", as "验证码 <phone>: <code>" (the log is this stand-in's SMS
 * inbox; Robolectric's ShadowLog reads it). submitVerificationCode checks the code against the one kept
 * for that country and phone. As with the SDK, the answers reach the registered EventHandlers on a
 * background thread, never on the caller's.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = 1;

	private static final String TAG = "SMSSDK";

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	// country + " " + phone -> the last code sent to it
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final ExecutorService answerThread = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "SMSSDK");
					thread.setDaemon(true);
					return thread;
				}
			});

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(country + " " + phone, code);
		}
		Log.i(TAG, "验证码 " + phone + ": " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else if (sent == null) {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("没有发送到 " + phone + " 的验证码"));
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("验证码错误: " + phone));
		}
	}

	private static void answer(final int event, final int result, final Object data) {
		final ArrayList<EventHandler> receivers;
		synchronized (handlers) {
			receivers = new ArrayList<EventHandler>(handlers);
		}
		answerThread.execute(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : receivers) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
