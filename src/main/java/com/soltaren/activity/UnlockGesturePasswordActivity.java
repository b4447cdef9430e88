/*
 * Gesture password screen. initData asks the shared LockPatternUtils whether a pattern is saved
 * and sets the texts for setting or checking. Each drawn pattern then goes through
 * onPatternDetected, which saves it, checks it or shows an error. Success finishes with result
 * code 100.
 */
package com.soltaren.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.utils.LockPatternUtils;
import com.soltaren.view.LockPatternView;

import java.util.List;

/**
 * 手势密码：未设置时画出的图案（至少4个点）即设为手势密码；已设置时画出的图案须与之相同。
 * 成功时以 resultCode 100 返回，失败时提示并留在本界面。
 */
public class UnlockGesturePasswordActivity extends BaseActivity {
	private static final int MIN_CELLS = 4;

	private TextView gesture_tips;
	private LockPatternView gesture_pattern;
	private LockPatternUtils lockPatternUtils;
	// 是否已设置手势密码
	private boolean hasPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		lockPatternUtils = MainApplication.getInstance().getLockPatternUtils();
		// Read once when the screen opens; after saving, the screen finishes, so it does not
		// switch mode.
		hasPattern = lockPatternUtils.savedPatternExists();
		if (hasPattern) {
			setTopText("验证手势密码");
			gesture_tips.setText("请绘制手势密码");
		} else {
			setTopText("设置手势密码");
			gesture_tips.setText("请绘制手势密码，至少连接4个点");
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		gesture_pattern.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternDetected(List<Integer> pattern) {
				// The length check comes first, so a 3-point pattern is rejected both when setting
				// and when checking.
				if (pattern.size() < MIN_CELLS) {
					showError("至少连接4个点");
				} else if (!hasPattern) {
					lockPatternUtils.saveLockPattern(pattern);
					toastPlay("手势密码设置成功", UnlockGesturePasswordActivity.this);
					setResult(100);
					finish();
				} else if (lockPatternUtils.checkPattern(pattern)) {
					setResult(100);
					finish();
				} else {
					showError("手势密码错误，请重试");
				}
			}
		});
	}

	/**
	 * Shows the message in red and clears the drawn pattern, so the next attempt starts empty.
	 */
	private void showError(String msg) {
		gesture_tips.setText(msg);
		gesture_tips.setTextColor(Color.RED);
		gesture_pattern.clearPattern();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_gesture);
		gesture_tips = (TextView) findViewById(R.id.gesture_tips);
		gesture_pattern = (LockPatternView) findViewById(R.id.gesture_pattern);
	}
}
