/*
 * Binds comments parsed from JSON into item_comment rows that show a name, date, rating and text.
 * Each CommentItem is built from one JSONObject, with fallbacks for missing keys. Calling isJiuba
 * switches rows to the theme background with white text, gives newly inflated rows a black
 * divider, and triggers a redraw.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

	private Context ct;
	private LayoutInflater inflater;
	private List<CommentItem> items;
	private boolean isJiuba;

	public CommentListAdapter(Context ct, List<CommentItem> items) {
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public CommentItem getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The flag is only ever set to true, so no code path restores the default colors.
	 */
	public void isJiuba() {
		isJiuba = true;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_comment_tv_name);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.item_comment_tv_date);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.item_comment_tv_content);
			holder.rb = (RatingBar) convertView
					.findViewById(R.id.item_comment_rb);

			// The divider is colored only when a row is first inflated; a reused row keeps the
			// color it was given then.
			if (isJiuba) {
				convertView.findViewById(R.id.line).setBackgroundColor(
						Color.BLACK);
			}
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		if (isJiuba) {
			convertView.setBackgroundResource(R.color.theme);
			holder.tvName.setTextColor(Color.parseColor("#ffffff"));
			holder.tvDate.setTextColor(Color.parseColor("#ffffff"));
			holder.tvContent.setTextColor(Color.parseColor("#ffffff"));
		}
		CommentItem comment = items.get(position);
		// A missing name, or the literal text null, shows the fixed anonymous label instead.
		if (comment.name == null || comment.name.equals("null")) {
			holder.tvName.setText("匿名");
		}
		else {
			holder.tvName.setText(comment.name);
		}
		// date holds seconds, and multiplying by 1000 gives the milliseconds Date expects, so 60
		// becomes 60000 ms, which is then printed as year-month-day.
		holder.tvDate.setText(
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(
						comment.date * 1000)));
		holder.rb.setRating((float) comment.starts);
		holder.tvContent.setText(comment.comment);

		return convertView;
	}

	class Holder {
		TextView tvName;
		TextView tvDate;
		RatingBar rb;
		TextView tvContent;
	}

	public static class CommentItem implements Serializable {

		private static final long serialVersionUID = 1L;
		String name;
		long date;
		String comment;
		double starts;
		double price;

		public CommentItem(JSONObject json) {
			// Missing keys fall back to the defaults given here, and the JSON key stars fills the
			// field starts, which the adapter shows on the rating bar.
			name = json.optString("name", "某人");
			date = json.optLong("date", 0);
			comment = json.optString("comment", "");
			starts = json.optDouble("stars", 0);
			price = json.optDouble("price", 0);
		}
	}
}
