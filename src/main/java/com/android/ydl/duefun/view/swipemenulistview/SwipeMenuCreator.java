/*
 * Single-method callback: create receives a SwipeMenu instance to work on.
 */
package com.android.ydl.duefun.view.swipemenulistview;

public interface SwipeMenuCreator {  
  
    public void create(SwipeMenu menu);  
  
}
