package com.android.ydl.duefun.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Hosts one left menu behind the activity's content. The content slides right to show the menu,
 * which is as wide as this view minus the behind offset.
 */
public class SlidingMenu extends ViewGroup {

	/** Swipe from the left edge of the content opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** No swipe opens the menu; only showMenu() does. */
	public static final int TOUCHMODE_NONE = 1;
	/** The menu sits on the left. */
	public static final int LEFT = 0;
	/** attachToActivity moves the activity's content view into this menu. */
	public static final int SLIDING_CONTENT = 1;

	private static final int MARGIN_DP = 40;
	private static final int DURATION = 250;

	private View mMenu;
	private View mContent;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mScrollScale;
	private int mShadowWidth;
	private float mFadeDegree;
	/** How far the content is moved right, 0 (closed) to the menu width (open). */
	private int mOffset;
	private boolean mOpen;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMargin;
	private final Paint mPaint = new Paint();
	private VelocityTracker mVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mTracking, mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
		mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** Inflates the menu layout behind the content, replacing any previous menu. */
	public void setMenu(int layoutRes) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(mMenu, 0);
	}

	/** The menu is always on the left (LEFT). */
	public void setMode(int mode) {
	}

	/** Width of the content left visible while the menu is open, in px. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		requestLayout();
	}

	/** How much the menu moves with the content: 0 keeps it still, 1 moves it along fully. */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		applyOffset();
	}

	/** Width of the shadow drawn at the content's left edge, in px. */
	public void setShadowWidth(int px) {
		mShadowWidth = px;
		invalidate();
	}

	/** How dark the menu gets when it is almost hidden, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * Takes the view from the activity's content frame as the sliding content (SLIDING_CONTENT)
	 * and puts this menu in its place, so the menu's views are in the activity's tree.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = frame.getChildAt(0);
		frame.removeView(content);
		if (content.getBackground() == null) {
			// The content must hide the menu behind it.
			TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
		frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isShowMenu() {
		return mOpen;
	}

	public void showMenu() {
		mOpen = true;
		smoothTo(getMenuWidth());
	}

	public void showContent() {
		mOpen = false;
		smoothTo(0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void smoothTo(int offset) {
		mScroller.forceFinished(true);
		if (getWidth() == 0) {
			// Not laid out yet: onLayout puts the content in place.
			return;
		}
		mScroller.startScroll(mOffset, 0, offset - mOffset, 0, DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setOffset(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		applyOffset();
		invalidate();
	}

	private void applyOffset() {
		if (mContent != null) {
			mContent.setTranslationX(mOffset);
		}
		if (mMenu != null) {
			mMenu.setTranslationX((mOffset - getMenuWidth()) * mScrollScale);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset),
					MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
		}
		if (mContent != null) {
			mContent.layout(0, 0, r - l, b - t);
		}
		if (mScroller.isFinished() && !mDragging) {
			setOffset(mOpen ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int menuWidth = getMenuWidth();
		if (mOffset <= 0 || menuWidth == 0) {
			return;
		}
		// The menu darkens as the content covers it.
		int alpha = (int) (mFadeDegree * 255 * (1 - mOffset / (float) menuWidth));
		if (alpha > 0) {
			mPaint.setShader(null);
			mPaint.setColor(alpha << 24);
			canvas.drawRect(0, 0, mOffset, getHeight(), mPaint);
		}
		if (mShadowWidth > 0) {
			mPaint.setColor(0xff000000);
			mPaint.setShader(new LinearGradient(mOffset - mShadowWidth, 0, mOffset, 0,
					0x00000000, 0x40000000, Shader.TileMode.CLAMP));
			canvas.drawRect(mOffset - mShadowWidth, 0, mOffset, getHeight(), mPaint);
		}
	}

	/** True when a touch at x may start a drag: on the content while open, or at its edge. */
	private boolean canStart(float x) {
		if (mOpen) {
			return x >= mOffset;
		}
		return mTouchMode == TOUCHMODE_MARGIN && x <= mMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// While open, the visible content only closes the menu.
			return mTracking && mOpen;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && startDrag(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	/** A new touch: where it began, and whether it may drag. */
	private void down(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mTracking = canStart(mDownX);
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			mLastX = ev.getX();
			mScroller.forceFinished(true);
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (Math.abs(dy) > mTouchSlop) {
			mTracking = false;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			down(ev);
			if (mVelocity != null) {
				mVelocity.clear();
			}
		}
		if (!mTracking) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDrag(ev);
			} else {
				setOffset(mOffset + (int) (ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				if (Math.abs(v) > mMinFling) {
					mOpen = v > 0;
				} else {
					mOpen = mOffset > getMenuWidth() / 2;
				}
				smoothTo(mOpen ? getMenuWidth() : 0);
			} else if (mOpen) {
				// A tap on the visible content.
				showContent();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				smoothTo(mOpen ? getMenuWidth() : 0);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mTracking = mDragging = false;
		mVelocity.recycle();
		mVelocity = null;
	}
}
