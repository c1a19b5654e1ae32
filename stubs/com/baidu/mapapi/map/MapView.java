// Stand-in for the Baidu map SDK's MapView, which no registry serves. It is a plain View, not a
// map renderer: it shows one marker with its title and coordinates.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Shows a marker at a longitude/latitude, with a title above it and the coordinates below.
 */
public class MapView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean hasMarker;
	private double longitude, latitude;
	private String title;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
	}

	/** Puts the marker (the only one) at this place, with a title (may be null). */
	public void showMarker(double longitude, double latitude, String title) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
		hasMarker = true;
		setContentDescription((title == null ? "" : title + " ") + coordinates());
		invalidate();
	}

	private String coordinates() {
		return String.format(Locale.US, "(%.6f, %.6f)", longitude, latitude);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		if (!hasMarker) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f;
		paint.setColor(0xFFE5383B);
		canvas.drawCircle(x, y, 10 * density, paint);
		paint.setColor(Color.DKGRAY);
		if (title != null) {
			canvas.drawText(title, x, y - 18 * density, paint);
		}
		canvas.drawText(coordinates(), x, y + 30 * density, paint);
	}
}
