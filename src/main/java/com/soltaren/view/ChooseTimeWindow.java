package com.soltaren.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.soltaren.R;

/**
 * 选择预约时间弹窗
 */
public class ChooseTimeWindow {
	private View view;
	private PopupWindow chooseTimeWindow;
	private Context context;

	public ChooseTimeWindow(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.choose_time_window, null);

		chooseTimeWindow = new PopupWindow(view, -1, -1);
		chooseTimeWindow.setFocusable(true);
		chooseTimeWindow.setAnimationStyle(R.style.AnimBottom);
	}
}
