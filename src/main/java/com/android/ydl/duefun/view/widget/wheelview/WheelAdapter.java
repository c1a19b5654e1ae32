/*
 * Supplies a WheelView with how many items it has and the text of each one.
 */
package com.android.ydl.duefun.view.widget.wheelview;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {

	int getItemsCount();

	/** The text of the item at index. */
	String getItem(int index);
}
