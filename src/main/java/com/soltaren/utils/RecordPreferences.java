package com.soltaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records in the app's preferences that the guide has been shown.
 */
public class RecordPreferences {

	private static final String NAME = "soltaren";
	private static final String KEY_FIRST_ENTER = "firstEnter";

	private SharedPreferences preferences;

	private RecordPreferences(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static RecordPreferences getInstance(Context context) {
		return new RecordPreferences(context);
	}

	/**
	 * 是否还没有引导过
	 */
	public boolean isFirstEnter() {
		return preferences.getBoolean(KEY_FIRST_ENTER, true);
	}

	/**
	 * 标记已经引导过了
	 */
	public void setFirstEnter() {
		preferences.edit().putBoolean(KEY_FIRST_ENTER, false).commit();
	}
}
