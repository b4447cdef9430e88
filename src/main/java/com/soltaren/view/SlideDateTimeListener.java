/*
 * Date-time picker callback; subclasses must handle the chosen Date, while cancel is optional.
 */
package com.soltaren.view;

import java.util.Date;

public abstract class SlideDateTimeListener {

	/**
	 * 选择时间
	 */
	public abstract void onDateTimeSet(Date date);

	/**
	 * 取消
	 */
	public void onDateTimeCancel() {
	}

}
