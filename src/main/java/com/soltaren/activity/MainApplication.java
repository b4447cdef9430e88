/*
 * Application object that stores itself in a static field in onCreate and builds the shared
 * BitmapUtil there. getInstance returns null until onCreate has run.
 */
package com.soltaren.activity;

import android.app.Application;

import com.soltaren.utils.BitmapUtil;
import com.soltaren.utils.LockPatternUtils;

/**
 * The app: reachable from anywhere with getInstance(), holding the gesture lock and the image
 * loader.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	public static BitmapUtil bitmapUtils;
	private LockPatternUtils lockPatternUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		bitmapUtils = new BitmapUtil();
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public LockPatternUtils getLockPatternUtils() {
		// Built on the first call and reused afterwards, so every caller shares one
		// LockPatternUtils.
		if (lockPatternUtils == null) {
			lockPatternUtils = new LockPatternUtils(this);
		}
		return lockPatternUtils;
	}
}
