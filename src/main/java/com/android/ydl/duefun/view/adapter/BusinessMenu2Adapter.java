/*
 * Renders BusinessMenuAdapter.MenuListItem entries in the item_business_list_menu layout, much
 * like BusinessMenuAdapter, but it never touches the arrow icon or the row background. Rows are
 * recycled through a Holder kept in the view tag. Each bind sets the icon, name, count badge and
 * name color from the item's package-visible fields.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.util.List;

public class BusinessMenu2Adapter extends BaseAdapter {

	private Context ct;
	private LayoutInflater inflater;
	private List<BusinessMenuAdapter.MenuListItem> items;

	public BusinessMenu2Adapter(Context ct, List<BusinessMenuAdapter.MenuListItem> items) {
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public BusinessMenuAdapter.MenuListItem getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_business_list_menu,
					null);
			holder = new Holder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.item_service_list_menu_iv);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_service_list_menu_tv_name);
			holder.layoutCount = (LinearLayout) convertView
					.findViewById(R.id.item_service_list_menu_layout_count);
			holder.tvCount = (TextView) convertView
					.findViewById(R.id.item_service_list_menu_tv_count);

			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		BusinessMenuAdapter.MenuListItem item = items.get(position);
		if (item != null) {
			// A value of -1 in imgId or count means none: the icon, or the whole count layout, is
			// hidden instead of showing a resource or the number.
			if (-1 != item.imgId) {
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setImageResource(item.imgId);
			}
			else {
				holder.iv.setVisibility(View.GONE);
			}
			holder.tvName.setText(item.name);
			if (-1 != item.count) {
				// Appending an empty string turns the int into text, so setText does not take it
				// as a string resource id.
				holder.tvCount.setText(item.count + "");
				holder.layoutCount.setVisibility(View.VISIBLE);
			}
			else {
				holder.layoutCount.setVisibility(View.GONE);
			}
			// Only the name color marks the checked item; both branches set it, so a recycled row
			// drops an old highlight.
			if (item.check) {
				holder.tvName.setTextColor(Color.parseColor("#f9b631"));
			}
			else {
				holder.tvName.setTextColor(Color.parseColor("#000000"));
			}
		}
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView tvName;
		LinearLayout layoutCount;
		TextView tvCount;
	}
}
