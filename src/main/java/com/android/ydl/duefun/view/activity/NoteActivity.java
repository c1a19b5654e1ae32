/*
 * Shows a single note screen built entirely from the launching intent: the "name" extra becomes
 * the action bar title, "img" a background drawable (pic_dese when absent), and "msg" the body
 * text.
 */
package com.android.ydl.duefun.view.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.R;

public class NoteActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		
		String name = getIntent().getStringExtra("name");
		initActionBar(name, null);
		
		int imgId = getIntent().getIntExtra("img", R.drawable.pic_dese);
		ImageView iv = (ImageView) findViewById(R.id.note_iv);
		iv.setBackgroundResource(imgId);
		
		String msg = getIntent().getStringExtra("msg");
		TextView tv = (TextView) findViewById(R.id.note_tv);
		tv.setText(msg);
	}

}
