package com.soltaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 手势密码：只保存图案的MD5（十六进制），不保存图案本身。
 * A pattern is the list of the cells drawn, in order, each 0..8 (row * 3 + column).
 */
public class LockPatternUtils {

	private static final String NAME = "soltaren";
	private static final String KEY_LOCK_PATTERN = "lock_pattern";

	private SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 是否已设置手势密码
	 */
	public boolean savedPatternExists() {
		return preferences.getString(KEY_LOCK_PATTERN, null) != null;
	}

	/**
	 * 保存手势密码
	 */
	public void saveLockPattern(List<Integer> pattern) {
		preferences.edit().putString(KEY_LOCK_PATTERN, patternToHash(pattern)).commit();
	}

	/**
	 * 校验手势密码
	 */
	public boolean checkPattern(List<Integer> pattern) {
		String saved = preferences.getString(KEY_LOCK_PATTERN, null);
		return saved != null && saved.equals(patternToHash(pattern));
	}

	private static String patternToHash(List<Integer> pattern) {
		return MD5.MD5EncodeUTF8(pattern.toString());
	}
}
