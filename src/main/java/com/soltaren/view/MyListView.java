/*
 * Passes the width spec through unchanged and swaps the height spec, so every row's height counts
 * in the measured height.
 */
package com.soltaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的列表：按全部行的高度测量，不再自己滚动
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets ListView sum up the heights of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size inside the 30 bits a MeasureSpec has left beside
		// its two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
