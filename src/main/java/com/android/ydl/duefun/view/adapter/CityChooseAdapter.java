/*
 * Lists City names in the item_city_choose layout and reports a tapped city to an
 * OnSelectListener. refreshList swaps in a whole new list and asks the widget to redraw.
 * setOnSelectListener may be called at any time, because the listener field is read only when a
 * row is clicked.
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

public class CityChooseAdapter extends BaseAdapter {

	private Context ct;
	private List<City> listCity;

	public interface OnSelectListener {
		public void OnSelect(City city);
	}

	private OnSelectListener listener;

	public CityChooseAdapter(Context ct, List<City> list) {
		this.ct = ct;
		listCity = list;
	}

	public void refreshList(List<City> cities) {
		listCity = cities;
		notifyDataSetChanged();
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

		// A recycled view without a Holder tag is handled like no view at all, so a fresh row is
		// inflated.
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

		final City city = listCity.get(position);
		// The catalog header is part of the layout, but this list never uses it, so it is hidden
		// on every bind.
		holder.tvCatalog.setVisibility(View.GONE);

		String name = city.getName();
		holder.tvName.setText(name);

		// The click handler is replaced on each bind, so a recycled row reports the city now at
		// its position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (listener != null) {
					listener.OnSelect(city);
				}
			}
		});
		return convertView;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	class Holder {
		TextView tvCatalog;
		TextView tvName;
	}
}
