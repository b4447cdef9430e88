package com.soltaren.utils;

import android.util.Log;

/**
 * Logs only while Constants.SHOW_LOG is true.
 */
public class LogHelper {

	private static final String TAG = "soltaren";

	public static void e(String msg) {
		if (Constants.SHOW_LOG) {
			Log.e(TAG, msg);
		}
	}
}
