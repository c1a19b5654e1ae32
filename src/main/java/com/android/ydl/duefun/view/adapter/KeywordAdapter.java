package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.util.List;

/**
 * The search-history keywords, one text row each (layout list_position). Keeps the caller's
 * list, so clearing it and notifying empties the rows.
 */
public class KeywordAdapter extends BaseAdapter {
	private Context ct;
	private List<String> items;

	public KeywordAdapter(Context ct, List<String> items) {
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(R.layout.list_position, parent, false);
		}
		((TextView) convertView).setText(items.get(position));
		return convertView;
	}
}
