/*
 * Shows a menu of MenuListItem entries, each with an optional icon, a name, an optional count
 * badge and an optional arrow, in the item_business_list_menu layout. Callers build MenuListItem
 * objects and flag them with setCheck and showArrow. The adapter reads those flags on each bind,
 * so a change appears only when getView runs again for that row. Rows reuse their child views
 * through a Holder stored as the view tag.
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

public class BusinessMenuAdapter extends BaseAdapter {

	private Context ct;
	private LayoutInflater inflater;
	private List<MenuListItem> items;

	public BusinessMenuAdapter(Context ct, List<MenuListItem> items) {
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public MenuListItem getItem(int position) {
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
			holder.ivArrow = (ImageView) convertView
					.findViewById(R.id.item_service_list_menu_iv_arrow);

			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}

		MenuListItem item = items.get(position);
		if (item != null) {
			// -1 is the marker for no icon; any other value is passed on as a drawable resource
			// id.
			if (-1 != item.imgId) {
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setImageResource(item.imgId);
			}
			else {
				holder.iv.setVisibility(View.GONE);
			}
			holder.tvName.setText(item.name);
			if (-1 != item.count) {
				// The count is turned into text first, so setText does not treat the number as a
				// resource id.
				holder.tvCount.setText(item.count + "");
				holder.layoutCount.setVisibility(View.VISIBLE);
			}
			else {
				holder.layoutCount.setVisibility(View.GONE);
			}
			// A checked item gets the highlight name color and a white background. An unchecked
			// one goes back to black text on #eeeef0, which matters when a checked row is
			// recycled.
			if (item.check) {
				holder.tvName.setTextColor(Color.parseColor("#f9b631"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			else {
				holder.tvName.setTextColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#eeeef0"));
			}

			if (item.showArrow) {
				holder.ivArrow.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without an
				// arrow keep the same layout.
				holder.ivArrow.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView tvName;
		LinearLayout layoutCount;
		TextView tvCount;
		ImageView ivArrow;
	}

	/**
	 * Holds one menu entry's data; its fields are package-private, so the adapters in this package
	 * read them directly.
	 */
	public static class MenuListItem {
		int imgId;
		String name;
		int count;
		boolean check;
		boolean showArrow;
		Object param;

		/**
		 * imgId and count take -1 for none, param is an opaque value handed back unchanged by
		 * getParam, and check and showArrow start false.
		 */
		public MenuListItem(int imgId, String name, int count, Object param) {
			this.imgId = imgId;
			this.name = name;
			this.count = count;
			this.param = param;
			this.check = false;
			this.showArrow = false;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}

		public void showArrow(boolean show) {
			this.showArrow = show;
		}

		public Object getParam() {
			return param;
		}

		public String getName() {
			return name;
		}
	}
}
