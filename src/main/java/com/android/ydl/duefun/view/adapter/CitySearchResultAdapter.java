/*
 * Shows city search results in the same item_city_choose layout as the city chooser, with the
 * catalog header visible only above the first result. It has no click handling of its own.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.entity.City;

import java.util.List;

public class CitySearchResultAdapter extends BaseAdapter {

	private Context ct;
	private List<City> listCity;

	public CitySearchResultAdapter(Context ct, List<City> list) {
		this.ct = ct;
		listCity = list;
	}

	@Override
	public int getCount() {
		return listCity != null ? listCity.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listCity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null || convertView.getTag() == null) {

			holder = new Holder();

			convertView = View.inflate(ct, R.layout.item_city_choose, null);

			holder.tvCatalog = (TextView) convertView
					.findViewById(R.id.item_city_choose_tv_catalog);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_city_choose_tv_name);

			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}

		// The header text goes only on row 0. Other rows hide it explicitly, because a recycled
		// first row would otherwise carry the header further down the list.
		if (position == 0) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText("查询结果");
		}
		else {
			holder.tvCatalog.setVisibility(View.GONE);
		}
		City city = listCity.get(position);
		String name = city.getName();
		holder.tvName.setText(name);
		return convertView;
	}

	class Holder {
		TextView tvCatalog;
		TextView tvName;
	}
}
