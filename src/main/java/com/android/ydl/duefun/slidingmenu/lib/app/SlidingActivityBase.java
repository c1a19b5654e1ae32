/*
 * Declares what an activity offers for a sliding-menu layout: setting the view behind the content,
 * reaching its SlidingMenu, and switching among the content, the menu and the secondary menu.
 */
package com.android.ydl.duefun.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.android.ydl.duefun.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {
    public void setBehindContentView(final int id);

    public void setBehindContentView(final View v);

    public void setBehindContentView(final View v, final ViewGroup.LayoutParams params);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean b);
}
