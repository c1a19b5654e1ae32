package com.android.ydl.duefun.view.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;

/**
 * ListView with its own header at list position 0, which can be pulled down to refresh, and a
 * footer that asks for the next page when tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView {

	/**
	 * onRefresh: reload from the first page; onLoadMore: fetch the next page. The caller ends each
	 * with stopRefresh() / stopLoadMore().
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/** The header part whose height follows the pull; mHeaderHeight is its full height. */
	private View mHeader, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnableRefresh = true, mEnableLoad, mRefreshing, mLoading, mTouchAction = true;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		header.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHeight = mHeader.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (mScrollListener != null)
					mScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a scroll by the user loads more, not the first layout of a short list.
				if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount)
					startLoadMore();
				if (mScrollListener != null)
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * The caller's listener gets every scroll event; the list keeps its own to load more.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
	}

	/**
	 * Shows or hides the footer; disabling also ends a load under way.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		if (!enable)
			mLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterLoading(mLoading);
	}

	/**
	 * Whether a downward drag at the top pulls the header out; false leaves touches to plain
	 * scrolling.
	 */
	public void setTouchAction(boolean enable) {
		mTouchAction = enable;
	}

	/**
	 * @param color a colour string such as "#ffffff"
	 */
	public void setBackgroundColor(String color) {
		setBackgroundColor(Color.parseColor(color));
	}

	public void stopRefresh() {
		if (!mRefreshing)
			return;
		mRefreshing = false;
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderTime.setText("最近更新：" + new SimpleDateFormat("HH:mm").format(new Date()));
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		setFooterLoading(false);
	}

	private void startLoadMore() {
		if (!mEnableLoad || mLoading || mListener == null)
			return;
		mLoading = true;
		setFooterLoading(true);
		mListener.onLoadMore();
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? "正在加载..." : "查看更多");
	}

	/**
	 * Sets how much of the header shows; once all of it shows, letting go refreshes.
	 */
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		if (!mRefreshing) {
			boolean ready = height >= mHeaderHeight;
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			if (mTouchAction && mEnableRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				// The header follows the finger at a little over half its speed.
				setHeaderHeight(height + (int) (dy / 1.8f));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mHeader.getLayoutParams().height >= mHeaderHeight && mListener != null) {
					mRefreshing = true;
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
