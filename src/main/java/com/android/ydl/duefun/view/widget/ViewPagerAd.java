/*
 * Auto-rotating image banner: a ViewPagerEx shows up to 10 items, with a title line and a row of
 * dot views marking the current page. init(Context) inflates the layout, and init(List) must
 * follow to build the adapter and start rotation. A Timer fires every 5 s and posts to a Handler,
 * which moves to the next page and wraps to 0 after the last. Page changes update cur, the title
 * and the dots, and a tap on an image reports cur and its item's object to the VPClickListener.
 */
package com.android.ydl.duefun.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAd extends RelativeLayout {

	private ViewPagerEx viewPager;
	private TextView tvTitle;
	private LinearLayout layoutDots;
	private List<ViewPagerItem> items;
	/**
	 * Current page index, written only in onPageSelected; the Handler and image clicks read it.
	 */
	private int cur;
	/**
	 * Number of pages shown: items.size() capped at 10.
	 */
	private int count;
	private Timer timer;
	private VPClickListener clickListener;
	private ImageView ivCover;
	private MyAdapter adapter;

	public ViewPagerAd(Context context) {
		super(context);
		init(context);
	}

	public ViewPagerAd(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		// Sets up the image loader before any page asks it for an image.
		ImageUtils.init(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.view_pager, null);
		this.addView(vg);
		ivCover = (ImageView) vg.findViewById(R.id.iv_cover);
		viewPager = (ViewPagerEx) vg.findViewById(R.id.vp);
		tvTitle = (TextView) vg.findViewById(R.id.tv_title);
		layoutDots = (LinearLayout) vg.findViewById(R.id.v_dot);
	}

	public void init(List<ViewPagerItem> items) {
		this.items = items;

		if (this.items == null) {
			return;
		}
		// With an empty list the cover image stays visible.
		if (this.items.size() > 0)
			ivCover.setVisibility(View.GONE);
		// 有时候dots列表不一样长
		for (int i = 0; i < 10; i++) {
			// The layout holds up to 10 dots; those below the item count are shown, the rest hidden.
			View c = layoutDots.getChildAt(i);
			if (c != null) {
				c.setVisibility(i < this.items.size() ? View.VISIBLE : View.GONE);
			}

		}

		// For example, 12 items give a count of 10, so items 10 and 11 are never shown.
		count = this.items.size();
		if (count > 10)
			count = 10;

		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		MyPageChangeListener pageListener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(pageListener);
		// Going to 1 and back to 0 is meant to report page 0 to onPageSelected, which sets the
		// first title and dot. With one page the pager stays on 0 and reports nothing.
		viewPager.setCurrentItem(1);
		viewPager.setCurrentItem(0);
		if (count == 1)
			pageListener.onPageSelected(0);
		// Rotation starts now if the banner is in a window, else once it is attached.
		if (getWindowToken() != null)
			startTimer();
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Touch pauses auto-advance; lifting or a cancelled touch restarts with a full 5 s
					// delay. Returning false still lets the pager handle the swipe.
					timer.cancel();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startTimer();
					break;

				}
				return false;
			}

		});
	}

	/** Rotation runs only while the banner is in a window: it stops on detach and resumes on attach. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (items != null)
			startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer is null if init(List) never started rotation.
		if (timer != null)
			timer.cancel();
		super.onDetachedFromWindow();
	}

	public void setScrollable(boolean bCanScroll) {
		this.viewPager.setScrollable(bCanScroll);

	}

	/**
	 * Cancels any running timer so only one schedule exists; the first tick comes after 5000 ms,
	 * then one every 5000 ms.
	 */
	private void startTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread; the Handler carries the page change to the thread
				// that built this view.
				handler.sendEmptyMessage(0);
			}
		}, 5000, 5000);
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// For example, with count 3 the pages go 0, 1, 2, then back to 0.
			if (cur == count - 1) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(cur + 1);
			}
		}
	};

	HashMap<Integer, View> mapView = new HashMap<Integer, View>();

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(View arg0, final int arg1) {
			ImageView iv = (ImageView) mapView.get(arg1);
			if (iv == null)
				iv = new ImageView(arg0.getContext());
			Log.d("xx", "items.get(arg1).imgUri=" + items.get(arg1).imgUri);
			((ViewPager) arg0).addView(iv);

			ImageUtils.getInstance().SetImage(items.get(arg1).imgUri, iv, new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pic_loading_big).showImageForEmptyUri(R.drawable.pic_loading_big)
					.showImageOnFail(R.drawable.pic_loading_big).cacheOnDisk(true).considerExifParams(true)
					.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.displayer(new RoundedBitmapDisplayer(0))
					.build());
			// The click reports cur, the selected page, not the position this view was built for;
			// the two agree once the tapped page is the current one.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null)
						clickListener.OnClick(cur, items.get(cur).obj);
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by their own ImageView, so an identity check is enough.
			return (arg0) == (arg1);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	};

	public static class ViewPagerItem {
		String imgUri;
		String title;
		Object obj;

		public ViewPagerItem(String imgUri, String title, Object obj) {
			// Only a "http:" or "https:" prefix counts as absolute; anything else gets the article
			// base URL. imgUri must be non-null.
			if (imgUri.startsWith("http:") || imgUri.startsWith("https:"))
				this.imgUri = imgUri;
			else
				this.imgUri = RequestTask.HOST + "data/files/mall/article/" + imgUri;
			this.title = title;
			this.obj = obj;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Set first, since the timer and click handlers read cur.
			cur = position;

			String title = items.get(position).title;
			tvTitle.setText(title);
			// A null or empty title hides the title view.
			if (title == null || "".equals(title))
				tvTitle.setVisibility(View.GONE);
			else
				tvTitle.setVisibility(View.VISIBLE);

			// Only the first count dots are restyled: the dot at position gets dot_focused and the
			// rest get dot_normal.
			for (int i = 0; i < count; i++) {
				View v = layoutDots.getChildAt(i);
				if (v != null) {
					if (position == i)
						v.setBackgroundResource(R.drawable.dot_focused);
					else
						v.setBackgroundResource(R.drawable.dot_normal);
				}

			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Overloads View.setOnClickListener with a different parameter type; it sets the banner
	 * listener, not a view click listener.
	 */
	public void setOnClickListener(VPClickListener l) {
		this.clickListener = l;
	}

	public interface VPClickListener {
		/**
		 * index is the page, from 0 to count-1, and obj is that item's obj.
		 */
		public void OnClick(int index, Object obj);
	}
}
