/*
 * Renders shops, one JSON object per row, with image, name, tuan count, price span, address and
 * distance. Rows reuse their views through a Holder in the tag, and each field is read with a
 * strict getter, so a missing key stops the bind for that row at that field.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.R;
import com.android.ydl.duefun.utils.ImageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuangouListAdapter extends BaseAdapter
{
	class Holder
	{
		ImageView iv;
		TextView tvName;
		TextView tvCount;
		TextView tvPrice;
		TextView tvAddress;
		TextView tvDistance;
	}
	
	private LayoutInflater inflater;
	private Context ct;
	
	private List<JSONObject> items;
	
	public TuangouListAdapter(Context ct, List<JSONObject> items)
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
			convertView = inflater.inflate(R.layout.item_tuangou_list, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.tuangou_list_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.tuangou_list_tv_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tuangou_list_tv_count);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tuangou_list_tv_price);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tuangou_list_tv_address);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tuangou_list_tv_distance);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		JSONObject json = items.get(position);
		if(json != null)
		{
			try
			{
				// Here thumb is a path appended to RequestTask.HOST, unlike TuangouAdapter which
				// uses it as given.
				ImageUtils.getInstance().SetImage(RequestTask.HOST + json.getString("thumb"), holder.iv, null);
				holder.tvName.setText(json.getString("name"));
				// Converted to text because TextView.setText(int) would treat the number as a
				// string resource id.
				holder.tvCount.setText(String.valueOf(json.getInt("tuanCount")));
				// Both bounds print as doubles, so 50 and 80 show as 50.0~80.0.
				holder.tvPrice.setText(json.getDouble("startPrice") + "~" + json.getDouble("endPrice"));
				holder.tvAddress.setText(json.getString("address"));
				// Rounded to two decimals, so 1.2345 shows 1.23 and 3 shows 3.00; no unit is
				// appended, and String.format uses the default locale, so the decimal separator
				// can vary.
				holder.tvDistance.setText(String.format("%.2f", json.getDouble("distance")));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
}
