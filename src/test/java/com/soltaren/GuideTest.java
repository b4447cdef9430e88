/*
 * Checks the guide's first run: a click on its last page opens the map, finishes the guide and
 * sets firstEnter to false in the "soltaren" preferences.
 */
package com.soltaren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltaren.activity.GuideActivity;
import com.soltaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuideTest extends JobTestBase {

	@Test
	public void leavingTheLastPageOpensTheMapAndRecordsTheGuide() {
		GuideActivity guide = open(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Index 2 is the third page.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View last = null;
		// The pager keeps neighbouring pages as children too; only the last page has a click
		// listener, so the loop finds it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();

		assertTrue(guide.isFinishing());
		follow(guide, MainActivity.class);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("soltaren", Context.MODE_PRIVATE)
				.getBoolean("firstEnter", true));

		// the guide was seen: the next start opens the map at once
		GuideActivity again = open(GuideActivity.class);
		assertTrue(again.isFinishing());
		// The default here is true, so the assertion passes only if the Intent sets isawake to
		// false.
		assertFalse(follow(again, MainActivity.class).getIntent().getBooleanExtra("isawake", true));
	}
}
