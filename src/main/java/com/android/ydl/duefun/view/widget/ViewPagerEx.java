package com.android.ydl.duefun.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off; setCurrentItem still works.
 */
public class ViewPagerEx extends ViewPager {

	private boolean scrollable = true;

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false stops the pager from taking touches, so a swipe no longer changes the page.
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
