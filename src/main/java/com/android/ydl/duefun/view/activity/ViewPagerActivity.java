/*
 * Full-screen swipeable viewer for a list of image URIs passed as the "imgs" intent extra. The
 * pager asks the inner adapter for each page on demand; every page is a new zoomable PhotoView
 * that is added to the pager, given its image through ImageUtils, and removed again when the pager
 * discards it. No page state is saved or restored.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.view.widget.ViewPagerEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends BaseActivity {

	private ViewPagerEx viewPager;

	private List<String> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		initActionBar("图片浏览", null);
		viewPager = (ViewPagerEx) findViewById(R.id.vp);
		// getCount reads this list's size, so the extra must be present when the pager first lays
		// out.
		items = getIntent().getStringArrayListExtra("imgs");

		viewPager.setAdapter(new MyAdapter());
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			((ViewPager) container).addView(photoView);
			
			// Loading, empty-URI and failure all show the same placeholder; images are cached in
			// memory and on disk and downsampled by an integer factor.
			ImageUtils.getInstance().SetImage(items.get(position), photoView,
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_big).showImageForEmptyUri(R.drawable.pic_loading_big)
							.showImageOnFail(R.drawable.pic_loading_big).cacheOnDisk(true).considerExifParams(true)
							.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.displayer(new SimpleBitmapDisplayer()).build());

			return photoView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves nothing, and restoreState below ignores its input.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
