package com.android.ydl.duefun.view.activity;

import android.os.Bundle;

import com.android.ydl.duefun.R;
import com.baidu.mapapi.map.MapView;

/**
 * Shows a venue on the map: extras longitude, latitude (double) and title.
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		String title = getIntent().getStringExtra("title");
		initActionBar(title, null);
		((MapView) findViewById(R.id.map)).showMarker(getIntent().getDoubleExtra("longitude", 0),
				getIntent().getDoubleExtra("latitude", 0), title);
	}
}
