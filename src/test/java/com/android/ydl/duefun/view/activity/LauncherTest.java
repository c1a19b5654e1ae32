/*
 * Drives the app from its launch intent through the four-page guide to the main screen, then
 * launches again to check that the guide is skipped. The two halves must run in this order,
 * because the second launch depends on the state that completing the guide in the first half
 * leaves behind.
 */
package com.android.ydl.duefun.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.android.ydl.duefun.AppTest;
import com.android.ydl.duefun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher shows the guide on a first start, and a swipe on its last page opens
 * the main screen with its four tabs and its sliding menu. Also the README's start command: it
 * prints what each screen shows.
 */
public class LauncherTest extends AppTest {

	@Test
	public void launcherShowsGuideThenMainScreen() throws Exception {
		// The package manager's launch intent is passed in, so GuideActivity gets the same intent
		// a real start would give it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.android.ydl.duefun");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// ViewPager children are not kept in page order, so the last page is found by the drawable
		// its image view was created from, not by child index.
		pager.setCurrentItem(3);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (shadowOf(page.findViewById(R.id.setup_imageview).getBackground()).getCreatedFromResId() == R.drawable.pic_guide_04) {
				last = page;
			}
		}
		long t = SystemClock.uptimeMillis();
		// A down at x 300 followed by a move to x 200 is a leftward drag on the last page, with no
		// page after it; the guide answers by starting the main screen, as the next assertion
		// checks.
		last.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		last.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		// The tab bar and menu are checked only after the content container holds a HomeFragment.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content) instanceof HomeFragment);
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.main_radio_group)).getChildCount());
		// The left action bar button opens the sliding menu, which is then read through the
		// activity's slidingMenu field.
		main.findViewById(R.id.action_bar_layout_left).performClick();
		assertTrue(main.slidingMenu.isShowMenu());
		System.out.println("---- DueFun main screen ----\n" + screenText(main));

		// Once the guide was seen, the launcher goes straight on to the main screen.
		guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		// On this second build the guide finishes at once and forwards to the main screen instead
		// of showing its pages.
		assertTrue(guide.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
