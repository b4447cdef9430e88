package com.soltaren.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of SwipeMenuListView: the adapter's own row view, with the menu view laid out just past
 * its right edge. Opening scrolls the row left by the menu's width so the menu comes into sight.
 */
public class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	// 本行在适配器中的位置
	private int position;

	public SwipeMenuLayout(View contentView, LinearLayout menuView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		addView(mContentView);
		addView(mMenuView);
	}

	public View getContentView() {
		return mContentView;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Puts the adapter's new row view in place of the old one.
	 */
	void setContentView(View contentView) {
		removeView(mContentView);
		mContentView = contentView;
		addView(mContentView, 0);
	}

	int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	public boolean isOpen() {
		return getScrollX() > 0;
	}

	/**
	 * Shows the given part of the menu, kept between closed (0) and fully open.
	 */
	void swipe(int offset) {
		scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
	}

	void openMenu() {
		scrollTo(getMenuWidth(), 0);
	}

	void closeMenu() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = mContentView.getLayoutParams();
		mContentView.measure(widthMeasureSpec,
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int width = mContentView.getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		int menuWidth = 0;
		for (int i = 0; i < mMenuView.getChildCount(); i++) {
			menuWidth += mMenuView.getChildAt(i).getLayoutParams().width;
		}
		mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
