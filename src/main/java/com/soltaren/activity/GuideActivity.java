/*
 * Shows a three-page swipeable introduction on first launch, then hands over to MainActivity.
 * onCreate checks RecordPreferences and goes straight to MainActivity when the intro has already
 * been seen. Otherwise it builds three image views, serves them to a ViewPager through
 * MyPagerAdapter, and keeps the selected index in pagePosition through the page listener. Touches
 * on the pager and on the last page go through onTouch into a GestureDetector. Its onFling leaves
 * for MainActivity on a leftward swipe on the last page, and tapping the last page does the same.
 * Both exits mark the intro as done before finishing.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltaren.R;
import com.soltaren.utils.BitmapUtil;
import com.soltaren.utils.RecordPreferences;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * The three pages in display order; the adapter indexes into this list by pager position, so
	 * its size is the page count.
	 */
	private ArrayList<View> mViews;
	private GestureDetector gestureDetector;
	/**
	 * Screen width in pixels, read in onCreate; onFling uses a twelfth of it as the minimum swipe
	 * distance.
	 */
	private int displayWidth = 0;
	/**
	 * Index of the selected page, kept current by MyPagerOnPageChangeListener; 2 means the last of
	 * the three pages.
	 */
	private int pagePosition = 0;

	RecordPreferences recordPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A returning user never sees the layout: MainActivity is started and the early return
		// skips all view setup.
		if (!RecordPreferences.getInstance(this).isFirstEnter()) {
			// 已经引导过了
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("isawake", false);
			startActivity(mainIntent);
			finish();
			return;
		}
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.activity_guide);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		gestureDetector = new GestureDetector(this, this);
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);

		// 创建三个View
		View viewOne = BitmapUtil.makeView(R.drawable.guide1, this);
		View viewTwo = BitmapUtil.makeView(R.drawable.guide2, this);
		View viewThree = BitmapUtil.makeView(R.drawable.guide3, this);

		// The last page also gets the touch listener, so flings that start on it reach the gesture
		// detector.
		viewThree.setOnTouchListener(this);

		viewThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent mainIntent = new Intent(GuideActivity.this,
						MainActivity.class);
				mainIntent.putExtra("isawake", false);
				GuideActivity.this.startActivity(mainIntent);

				GuideActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
				// The intro is marked as seen only after MainActivity has been started, and finish
				// then closes the guide.
				recordPreferences = RecordPreferences
						.getInstance(GuideActivity.this);
				recordPreferences.setFirstEnter();
				// 标记已经引导过了
				finish();
			}
		});
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		mViewPager.setOnTouchListener(this);

		mViews = new ArrayList<View>();

		mViews.add(viewOne);
		mViews.add(viewTwo);
		mViews.add(viewThree);

		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Passes every event to the gesture detector and returns false, so the ViewPager and the click
	 * listener still get it; the ACTION_UP branch does nothing.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			break;
		default:
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press (repeat count 0) returns false without reaching super, so Back does
		// not close the guide; other keys and repeated presses go to super.
		boolean flag = true;
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				flag = false;
				break;
			default:
				break;
			}
		}
		return flag && super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only acts on the last page. eX is negative for a right-to-left swipe; on a
		// 1080-pixel-wide screen it must be longer than 90 pixels (1080 / 12, integer division) to
		// leave.
		if (pagePosition == 2) {
			float eX = e2.getX() - e1.getX();
			if (eX < 0 && Math.abs(eX) > displayWidth / 12) {
				Intent mainIntent = new Intent(GuideActivity.this,
						MainActivity.class);
				mainIntent.putExtra("isawake", false);
				GuideActivity.this.startActivity(mainIntent);

				GuideActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
				// Besides RecordPreferences, this path also writes false under "first" in the
				// default shared preferences.
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				sharedPreferences.edit().putBoolean("first", false)
						.apply();
				recordPreferences=RecordPreferences.getInstance(this);
				recordPreferences.setFirstEnter();
				finish();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// ******************************************************************************
	// 内部类
	// ******************************************************************************

	// 适配器
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions past the list are ignored, as in instantiateItem.
			if (position < mViews.size()) {
				container.removeView(mViews.get(position));
			}

		}

		@Override
		public int getCount() {

			return mViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which isViewFromObject matches by
			// identity; an out-of-range position yields null.
			Object obj = null;
			if (position < mViews.size()) {
				container.addView(mViews.get(position));
				obj = mViews.get(position);
			}

			return obj;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// 页面改变的监听
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// onFling reads this value to decide whether a swipe should leave the guide.
			pagePosition = position;

		}

	}

}
