package com.android.ydl.duefun.view.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * One row of a SwipeMenuListView: the adapter's view on top and the row's menu buttons beside it,
 * off screen until the row is swiped.
 */
class SwipeMenuLayout extends ViewGroup {

	private static final int DURATION = 200;

	View content;
	SwipeMenu menu;
	/** Adapter position of the row. */
	int position;
	private LinearLayout mMenuView;
	/** How far the menu is shown, 0 to its width. */
	private int mOffset;
	private final Scroller mScroller;

	SwipeMenuLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	void setContent(View view) {
		if (content != view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}
	}

	/** Builds one button per menu item; a click on one is passed to l with its index. */
	void setMenu(SwipeMenu menu, final OnItemClick l) {
		this.menu = menu;
		mMenuView = new LinearLayout(getContext());
		int i = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			ImageView v = new ImageView(getContext());
			v.setBackgroundDrawable(item.getBackground());
			v.setImageDrawable(item.getIcon());
			v.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i++;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					l.onClick(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(v, new LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
		}
		addView(mMenuView);
	}

	interface OnItemClick {
		void onClick(SwipeMenuLayout layout, int index);
	}

	int getMenuWidth() {
		return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
	}

	/** True when x, in this row's coordinates, is on the shown part of the menu. */
	boolean isOnMenu(float x) {
		return x >= getWidth() - mOffset;
	}

	/** Moves the row by dx px; a swipe to the left shows the menu. */
	void swipeBy(float dx) {
		setOffset(mOffset - (int) dx);
	}

	void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		if (content != null) {
			content.setTranslationX(-mOffset);
		}
		if (mMenuView != null) {
			mMenuView.setTranslationX(-mOffset);
		}
	}

	/** Opens the menu fully if it is more than half shown, else closes it; returns open. */
	boolean settle() {
		boolean open = mOffset > getMenuWidth() / 2;
		smoothTo(open ? getMenuWidth() : 0);
		return open;
	}

	void smoothTo(int offset) {
		mScroller.forceFinished(true);
		mScroller.startScroll(mOffset, 0, offset - mOffset, 0, DURATION);
		postInvalidateOnAnimation();
	}

	void close() {
		mScroller.forceFinished(true);
		setOffset(0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setOffset(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	/** Like a list row, content without layout params fills the width. */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int w = content.getMeasuredWidth();
		int h = content.getMeasuredHeight();
		setMeasuredDimension(w, h);
		if (mMenuView != null) {
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		content.layout(0, 0, w, content.getMeasuredHeight());
		if (mMenuView != null) {
			int mw = mMenuView.getMeasuredWidth();
			mMenuView.layout(w, 0, w + mw, b - t);
		}
		setOffset(mOffset);
	}
}
