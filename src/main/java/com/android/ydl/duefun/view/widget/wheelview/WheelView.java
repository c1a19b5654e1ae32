/*
 * Draws a vertical wheel of text rows and turns it by touch. onTouchEvent passes drags straight to
 * moveBy, while flings and snaps run through a Scroller whose positions computeScroll turns into
 * further moveBy steps. moveBy keeps the shared state, mCurrent plus an offset of at most half a
 * row, and reports each change of the middle item to the listener through setCurrent. When motion
 * ends, snap scrolls the offset back to zero, so the current item comes to rest centred. onMeasure
 * and onDraw size and paint rows twice TEXT_SIZE high around the centre band.
 */
package com.android.ydl.duefun.view.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.android.ydl.duefun.R;

/**
 * A vertical wheel of text items turned by dragging or flinging; the item in the middle, drawn
 * over the wheel_val band, is the current one.
 */
public class WheelView extends View {

	/**
	 * onMeasure asks for this many rows of height; onDraw paints as many rows as fit when the view
	 * is given more.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 200;

	/** Text size of the items in px; each row is twice as high. */
	public int TEXT_SIZE;

	/** Told each time the current item changes. */
	public interface OnItemChangedListener {
		void onItemChanged(WheelView wheel, int oldItem, int newItem);
	}

	private WheelAdapter mAdapter;
	private int mCurrent;
	/** How far the items are moved down from their rest place, within half a row. */
	private int mOffset;
	private OnItemChangedListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mCentre;
	private final Scroller mScroller;
	private final int mMinFling;
	private VelocityTracker mVelocity;
	private int mLastY;
	private int mLastScrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18 scaled pixels in px, so the text follows the font scale; at a scaledDensity of 2 this
		// is 36 and a row is 72 px.
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mScroller = new Scroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		setBackgroundResource(R.drawable.wheel_bg);
		mCentre = getResources().getDrawable(R.drawable.wheel_val);
	}

	/** Sets the items; the current item is kept if it still exists, else moved to the last. */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrent);
		requestLayout();
	}

	public void setOnItemChangedListener(OnItemChangedListener l) {
		mListener = l;
	}

	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		mOffset = 0;
		// Clamped to 0..count-1; with no items, min gives -1 and max lifts it to 0, so an empty
		// wheel reports item 0. Any scroll is stopped and the offset zeroed first so the item
		// shows exactly centred.
		setCurrent(Math.max(0, Math.min(index, getCount() - 1)));
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	private void setCurrent(int index) {
		int old = mCurrent;
		mCurrent = index;
		if (old != index && mListener != null) {
			mListener.onItemChanged(this, old, index);
		}
	}

	/**
	 * Moves the items down by dy px (up when negative), stepping the current item at each half
	 * row. Returns false when an end of the wheel stopped the move.
	 */
	private boolean moveBy(int dy) {
		int h = getItemHeight();
		int last = getCount() - 1;
		int current = mCurrent;
		mOffset += dy;
		// Each pass over half a row steps one item: with 72 px rows, offset 0 and dy 50, the
		// offset passes 36, the current item drops by one and the offset becomes -22, so the new
		// current item sits 22 px above the middle.
		while (mOffset > h / 2 && current > 0) {
			current--;
			mOffset -= h;
		}
		while (mOffset < -h / 2 && current < last) {
			current++;
			mOffset += h;
		}
		// At an end the loops can't step further, so a push past the first item (offset above 0),
		// past the last (below 0), or any move with no items is dropped by zeroing the offset; the
		// false return lets computeScroll end a fling.
		boolean stopped = last < 0 || current == 0 && mOffset > 0 || current == last && mOffset < 0;
		if (stopped) {
			mOffset = 0;
		}
		setCurrent(Math.max(0, current));
		invalidate();
		return !stopped;
	}

	/** Moves the current item back to the middle. */
	private void snap() {
		if (mOffset != 0) {
			mLastScrollY = 0;
			// The scroller runs from 0 to -mOffset, and computeScroll passes each change to
			// moveBy, so mLastScrollY must start at 0 to match.
			mScroller.startScroll(0, 0, 0, -mOffset, SNAP_DURATION);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Passes the change since the previous frame, not the absolute position, because
			// moveBy moves relatively.
			if (!moveBy(y - mLastScrollY)) {
				mScroller.forceFinished(true);
			}
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				// After a fling ends or is stopped at an end this centres the item; after a snap
				// ends the offset is already 0, so snap does nothing and the animation stops.
				snap();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no items the view declines the gesture so it can go elsewhere.
		if (getCount() == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = y;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(y - mLastY);
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Velocity in px per second, the same unit as the scaled minimum fling velocity it is
			// compared with.
			mVelocity.computeCurrentVelocity(1000);
			int v = (int) mVelocity.getYVelocity();
			if (Math.abs(v) > mMinFling) {
				mLastScrollY = 0;
				// The bounds are wide enough that only moveBy reaching an end stops the fling
				// early; with both limits at half of Integer.MAX_VALUE, y - mLastScrollY stays
				// within int.
				mScroller.fling(0, 0, 0, v, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			} else {
				snap();
			}
			mVelocity.recycle();
			mVelocity = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			snap();
			mVelocity.recycle();
			mVelocity = null;
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		float width = 0;
		for (int i = 0; i < getCount(); i++) {
			width = Math.max(width, mPaint.measureText(mAdapter.getItem(i)));
		}
		// Widest item text plus one TEXT_SIZE of room, plus padding.
		int w = (int) width + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int h = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int cy = getHeight() / 2;
		mCentre.setBounds(0, cy - h / 2, getWidth(), cy + h / 2);
		mCentre.draw(canvas);
		mPaint.setTextSize(TEXT_SIZE);
		// Shifts the baseline so the text's vertical middle sits on y.
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		// One row more than fits on each side, so rows sliding in with the offset are already
		// painted: a 360 px view with 72 px rows gives cy 180 and half 3, seven rows.
		int half = cy / h + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrent + i;
			if (index < 0 || index >= getCount()) {
				continue;
			}
			// mOffset moves every row together; row i sits i rows from the centre.
			float y = cy + i * h + mOffset;
			if (i == 0) {
				mPaint.setColor(0xff000000);
			} else {
				// Farther items fade out.
				int alpha = Math.max(0, 255 - (int) (Math.abs(y - cy) * 200 / (cy + 1)));
				mPaint.setColor((alpha << 24) | 0x808080);
			}
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y + baseline, mPaint);
		}
	}
}
