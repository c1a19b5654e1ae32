package com.android.ydl.duefun.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ydl.duefun.R;

/**
 * ListView with its own empty header at list position 0, and a footer that asks for the next page
 * when tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView {

	/**
	 * onLoadMore: fetch the next page, which the caller ends with stopLoadMore(). onRefresh is not
	 * called, as there is no pull-to-refresh.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnableLoad, mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		addHeaderView(new View(context), null, false);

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

	/** Every list here has pull-to-refresh off; there is no refresh to turn on. */
	public void setPullRefreshEnable(boolean enable) {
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

	/** Touches are always left to plain scrolling. */
	public void setTouchAction(boolean enable) {
	}

	/**
	 * @param color a colour string such as "#ffffff"
	 */
	public void setBackgroundColor(String color) {
		setBackgroundColor(Color.parseColor(color));
	}

	/** No refresh is ever under way. */
	public void stopRefresh() {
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
}
