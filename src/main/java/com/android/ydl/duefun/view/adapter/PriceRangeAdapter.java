/*
 * Shows price-range choices, each a JSON object with from and to bounds, as one text row per
 * range. getPriceString turns a pair of bounds into a label in which 0 means that side is
 * unbounded; it is static, so it can be called without an adapter instance.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ydl.duefun.R;

import java.util.List;

import org.json.JSONObject;

public class PriceRangeAdapter extends BaseAdapter
{
	class Holder
	{
		TextView tv;
	}
	
	private LayoutInflater inflater;
	private Context ct;
	private List<JSONObject> items;
	
	public PriceRangeAdapter(Context ct, List<JSONObject> items)
	{
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public JSONObject getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_price_range, null);
			holder = new Holder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_price_range_tv_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		JSONObject json = items.get(position);
		if(json != null)
		{
			// optInt makes a missing or unparsable bound read as 0, which the label treats as
			// unbounded on that side.
			int from = json.optInt("from", 0);
			int to = json.optInt("to", 0);
			holder.tv.setText(getPriceString(from, to));
		}
		
		return convertView;
	}
	
	/**
	 * Examples: (0, 0) gives 不限; (0, 500) gives ￥500及以下; (200, 0) gives ￥200及以上; (200, 500) gives
	 * ￥200-500. Negative values get no special case and print as given.
	 */
	public static String getPriceString(int from, int to)
	{
		String content;
		if(from == 0 && to == 0)
		{
			content = "不限";
		}
		else if(from == 0)
		{
			content = "￥" + to + "及以下";
		}
		else if(to == 0)
		{
			content = "￥" + from + "及以上";
		}
		else
		{
			content = "￥" + from + "-" + to;
		}
		return content;
	}
}
