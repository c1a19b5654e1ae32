/*
 * Shows the about screen with its title bar and fills the version text view with what
 * PubUtils.getSoftVersion returns for this context.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.PubUtils;

public class SetAboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_about);
		initActionBar("关于我们", null);
		((TextView) findViewById(R.id.about_tv_version)).setText(PubUtils.getSoftVersion(ct));
	}

}
