package com.soltaren.view;

import android.content.Context;

/**
 * 选择预约时间弹窗
 */
public class ChooseTimeWindow {

	public ChooseTimeWindow(Context context) {
	}
}
