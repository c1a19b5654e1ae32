/*
 * Binds a list of Hotel entries to rows of the item_yule_list layout for a list widget. getView
 * inflates a row only when no recycled view is offered, and it caches that row's child views in a
 * Holder stored as the view's tag. When a view is recycled, getView reuses that Holder instead.
 * Each bind loads the thumbnail through ImageUtils and sets the name, address, rating, distance,
 * price and three badge icons from the Hotel's fields.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.Hotel;
import com.android.ydl.duefun.utils.ImageUtils;

import java.util.List;

public class BusinessListAdapter extends BaseAdapter {

	private Context ct;
	private LayoutInflater inflater;
	private List<Hotel> items;

	public BusinessListAdapter(Context ct, List<Hotel> items) {
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the widget shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Hotel getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_yule_list, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.service_list_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.service_list_tv_name);
			holder.ivJing = (ImageView) convertView
					.findViewById(R.id.service_list_iv_jing);
			holder.ivTuan = (ImageView) convertView
					.findViewById(R.id.service_list_iv_tuan);
			holder.ivXi = (ImageView) convertView
					.findViewById(R.id.service_list_iv_xi);
			holder.rb = (RatingBar) convertView
					.findViewById(R.id.service_list_rating_bar);
			holder.loc = (TextView) convertView
					.findViewById(R.id.service_list_tv_loc);
			holder.distance = (TextView) convertView
					.findViewById(R.id.service_list_tv_distance);
			holder.price = (TextView) convertView
					.findViewById(R.id.service_list_tv_price);
			// findViewById runs only once per inflated row; the tag lets later binds of this view
			// fetch the same Holder.
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}

		Hotel hotel = items.get(position);
		if (hotel != null) {
			// The image address is RequestTask.HOST, then uploadpic/shop/, then the thumb name, so
			// a thumb of a.jpg loads HOST + "uploadpic/shop/a.jpg".
			ImageUtils.getInstance().SetImage(
					RequestTask.HOST + "uploadpic/shop/" + hotel.thumb, holder.iv,
					null);
			holder.name.setText(hotel.name);
			// Each badge is set visible or GONE in both branches, because a recycled row still
			// carries the previous hotel's visibility.
			if (1 == hotel.hasManager) {
				holder.ivJing.setVisibility(View.VISIBLE);
			}
			else {
				holder.ivJing.setVisibility(View.GONE);
			}
			if (1 == hotel.hasTuan) {
				holder.ivTuan.setVisibility(View.VISIBLE);
			}
			else {
				holder.ivTuan.setVisibility(View.GONE);
			}
			if (hotel.sysRank > 0) {
				holder.ivXi.setVisibility(View.VISIBLE);
				// A sysRank of 1 or 2 picks ic_xi1 or ic_xi2, and any larger value, such as 5,
				// falls to ic_xi3; a rank of zero or below hides the icon in the else branch.
				switch (hotel.sysRank) {
				case 1:
					holder.ivXi.setImageResource(R.drawable.ic_xi1);
					break;
				case 2:
					holder.ivXi.setImageResource(R.drawable.ic_xi2);
					break;
				default:
					holder.ivXi.setImageResource(R.drawable.ic_xi3);
					break;
				}
			}
			else {
				holder.ivXi.setVisibility(View.GONE);
			}

			holder.rb.setRating((float) hotel.star); // 评分
			holder.loc.setText(hotel.address);
			// Distance keeps two decimals, so 3.14159 shows as 3.14, while price is rounded to
			// none, so 12.6 shows as 13.
			holder.distance.setText(String.format("%.2f", hotel.distance));
			holder.price.setText(String.format("%.0f", hotel.price));

		}

		return convertView;
	}

	/**
	 * Caches one row's child views, so rebinding a recycled row needs no view lookups.
	 */
	class Holder {
		ImageView iv;
		TextView name;
		ImageView ivJing;
		ImageView ivTuan;
		ImageView ivXi;
		RatingBar rb;
		TextView loc;
		TextView distance;
		TextView price;
	}
}
