/*
 * Renders entries, each a JSON object, as rows with an image, title, price, original price and
 * source label. Views are inflated once and reused via a Holder stored in the view tag; each bind
 * reads the fields in order and stops at the first missing one, leaving later views as the reused
 * row had them.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.ImageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuangouAdapter extends BaseAdapter
{
	class Holder
	{
		ImageView iv;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvOriginalPrice;
		TextView tvSourceBy;
	}
	
	private LayoutInflater inflater;
	private Context ct;
	
	/**
	 * Caller's list, read on each bind; getCount and getItem treat null as empty.
	 */
	private List<JSONObject> items;
	
	public TuangouAdapter(Context ct, List<JSONObject> items)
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
			convertView = inflater.inflate(R.layout.activity_tuangou_item, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.tuangou_detail_iv);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tuangou_detail_tv_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tuangou_detail_tv_price);
			holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tuangou_detail_tv_original_price);
			holder.tvSourceBy = (TextView) convertView.findViewById(R.id.tuangou_detail_tv_source_by);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		JSONObject json = items.get(position);
		if(json != null && holder != null)
		{
			try
			{
				// thumb is passed to ImageUtils as given, with no host prefix, unlike
				// TuangouListAdapter which prepends RequestTask.HOST.
				ImageUtils.getInstance().SetImage(json.getString("thumb"), holder.iv, null);
				holder.tvTitle.setText(json.getString("title"));
				holder.tvPrice.setText(json.getString("price"));
				holder.tvOriginalPrice.setText(json.getString("originalPrice"));
				// An empty sourceBy stays empty rather than showing bare brackets, while a value
				// such as shop becomes [shop].
				String sourceBy = json.getString("sourceBy");
				if(sourceBy.length() > 0)
				{
					sourceBy = "[" + sourceBy + "]";
				}
				holder.tvSourceBy.setText(sourceBy);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
}
