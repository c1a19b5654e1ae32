package com.android.ydl.duefun.view.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tabs: init keeps the inflated view as contentView and the host
 * activity as ct, like BaseActivity's ct.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected Context ct;
	protected View contentView;

	protected void init(View v) {
		contentView = v;
		ct = getActivity();
	}

	/**
	 * Subclasses handle their own views and call super first; the base has none to handle.
	 */
	@Override
	public void onClick(View v) {
	}
}
