/*
 * Reads an activity's default-display width and height in pixels once, in the constructor; the
 * fields are final, so later size changes never reach the getters.
 */
package com.android.ydl.duefun.view.widget.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's display in px.
 */
public class ScreenInfo {

	private final int width;
	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
