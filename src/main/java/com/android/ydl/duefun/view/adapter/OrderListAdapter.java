/*
 * Binds order records, each a JSON object wrapped with a check flag, into list rows showing id,
 * price, time, shop image, name, rating, range and status. Each bind attaches click handlers that
 * open a detail screen, send an SMS request for the order, or cancel it through a RequestTask, and
 * a successful cancel drops the row. A selection mode shows per-row check boxes whose state lives
 * in the OrderItem, so removeChecked can delete the selected rows. The adapter works on the
 * caller's list itself, so every removal is visible to whoever passed it in.
 */
package com.android.ydl.duefun.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.net.RequestListener;
import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.activity.BusinessDetailActivity;
import com.android.ydl.duefun.view.activity.SangnaDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter
{
	/**
	 * View lookups cached in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class Holder
	{
		CheckBox cb;
		TextView tvOrderId;
		TextView tvPrice;
		TextView tvDate;
		ImageView iv;
		TextView tvName;
		RatingBar rbStar;
		TextView tvRange;
		TextView tvStatus;
		Button btnSms;
		Button btnCancel;
	}
	
	private LayoutInflater inflater;
	private Context ct;
	/**
	 * Same list object the caller passed in; the removal methods below change it in place.
	 */
	private List<OrderItem> items;
	
	/**
	 * Selection mode; when true every row shows its check box.
	 */
	private boolean showCheck;
	
	public OrderListAdapter(Context ct, List<OrderItem> items)
	{
		this.inflater = LayoutInflater.from(ct);
		this.ct = ct;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// A null list is reported as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public OrderItem getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an item's id shifts when rows above it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_order_list, null);
			holder = new Holder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.order_list_check);
			holder.tvOrderId = (TextView) convertView.findViewById(R.id.order_list_tv_id);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.order_list_tv_price);
			holder.tvDate = (TextView) convertView.findViewById(R.id.order_list_tv_date);
			holder.iv = (ImageView) convertView.findViewById(R.id.order_list_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.order_list_tv_name);
			holder.rbStar = (RatingBar) convertView.findViewById(R.id.order_list_rating_bar);
			holder.tvRange = (TextView) convertView.findViewById(R.id.order_list_tv_range);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.order_list_tv_status);
			holder.btnSms = (Button) convertView.findViewById(R.id.order_list_btn_sms);
			holder.btnCancel = (Button) convertView.findViewById(R.id.order_list_btn_cancel);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		if(showCheck)
		{
			holder.cb.setVisibility(View.VISIBLE);
		}
		
		else
		{
			holder.cb.setVisibility(View.GONE);
		}
		
		final OrderItem item = items.get(position);
		if(item != null)
		{
			// Detach the listener before setting the state, because on a recycled row it still
			// points at the previous item and setChecked would otherwise copy this item's flag
			// onto that one.
			holder.cb.setOnCheckedChangeListener(null);
			holder.cb.setChecked(item.check);
			
			try
			{
				int status = item.json.getInt("status");
				// Copies hotelId into an "id" key on the shared JSON, so the object later sent as
				// the "hotel" extra carries it; this edits the item's data on every bind.
				item.json.put("id", item.json.getString("hotelId"));
				holder.tvOrderId.setText(item.json.getString("orderId"));
				holder.tvPrice.setText(item.json.getString("price"));
				// dt is in seconds; multiplying by 1000 gives the milliseconds Date expects.
				holder.tvDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.json.getLong("dt") * 1000)));
				// Shop thumbnails are fetched from HOST plus the uploadpic/shop/ path plus the
				// thumb file name.
				ImageUtils.getInstance().SetImage(RequestTask.HOST + "uploadpic/shop/" + item.json.getString("thumb"), holder.iv, null);
				holder.tvName.setText(item.json.getString("name"));
				holder.rbStar.setRating((float) item.json.getDouble("star"));
				holder.tvRange.setText(item.json.getString("range"));
				// Only status 0 shows the cancel button; 1 and 2 hide it, and any other value
				// leaves the status text and button as the reused row had them.
				switch(status)
				{
				case 0:
					holder.tvStatus.setText("等待消费");
					holder.btnCancel.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.tvStatus.setText("交易完成");
					holder.btnCancel.setVisibility(View.GONE);
					break;
				case 2:
					holder.tvStatus.setText("已删除");
					holder.btnCancel.setVisibility(View.GONE);
					break;
				}
			}
			catch(Exception e)
			{
				// A missing or mistyped key stops binding at that field, so the remaining views
				// keep whatever the reused row showed.
				e.printStackTrace();
			}
		}
		
		// Attached only after binding, so only user taps, not the setChecked above, update this
		// row's item.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				item.check = isChecked;
			}
		});
		
		// A new Listenner per bind ties all three clickable views to the item now in this row;
		// onClick tells them apart by view id.
		convertView.findViewById(R.id.order_list_layout_content).setOnClickListener(new Listenner(item));
		convertView.findViewById(R.id.order_list_btn_sms).setOnClickListener(new Listenner(item));
		convertView.findViewById(R.id.order_list_btn_cancel).setOnClickListener(new Listenner(item));
		
		return convertView;
	}
	
	/**
	 * Toggling the mode clears every check flag, so entering or leaving it never starts with stale
	 * selections; items must not be null here.
	 */
	public void showCheck(boolean show)
	{
		showCheck = show;
		for(OrderItem item : items)
		{
			item.check = false;
		}
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck()
	{
		return showCheck;
	}
	
	public void removeChecked()
	{
		// Matches are gathered first because removing from items while the for-each walks it would
		// throw ConcurrentModificationException.
		List<OrderItem> del = new ArrayList<OrderItem>();
		for(OrderItem item : items)
		{
			if(item.check)
			{
				del.add(item);
			}
		}
		items.removeAll(del);
		notifyDataSetChanged();
	}
	
	public void removeAll()
	{
		// Clears the caller's list as well, since the adapter holds that same object.
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Click handler bound to one OrderItem, dispatching on which view was tapped.
	 */
	class Listenner implements View.OnClickListener
	{
		OrderItem item;
		public Listenner(OrderItem item)
		{
			this.item = item;
		}
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.order_list_layout_content:
				Intent it = new Intent();
				// categoryId 1 opens SangnaDetailActivity; any other value, or a missing key read
				// as 0, opens BusinessDetailActivity.
				if(item.json.optInt("categoryId", 0) == 1)
				{
					it.setClass(ct, SangnaDetailActivity.class);
				}
				else
				{
					it.setClass(ct, BusinessDetailActivity.class);
				}
				it.putExtra("hotel", item.json.toString());
				ct.startActivity(it);
				break;
			case R.id.order_list_btn_sms:
				getSMS(item.json);
				break;
			case R.id.order_list_btn_cancel:
				cancel(item);
				break;
			}
		}
	}
	
	/**
	 * Sends the order's orderId with request code 10033; success shows a fixed confirmation toast
	 * and failure toasts the returned error message. If orderId is absent the request is never
	 * executed.
	 */
	private void getSMS(JSONObject json)
	{
		RequestTask req = new RequestTask(ct, 10033, new RequestListener()
		{
			@Override
			public void responseResult(JSONObject jsonObject)
			{
				ToastUtil.showMessage(ct, "短信已下发，请注意查收");
			}
			
			@Override
			public void responseException(String errorMessage)
			{
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		try
		{
			req.execute(new BasicNameValuePair("orderId", json.getString("orderId")));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * On success, the item is removed from the list; rows checked for deletion stay.
	 */
	private void cancel(final OrderItem item)
	{
		// Sent with request code 10032 and the order's id; the listener captures the item itself,
		// so the removal targets it even if the list has shifted since the tap.
		RequestTask req = new RequestTask(ct, 10032, new RequestListener()
		{
			@Override
			public void responseResult(JSONObject jsonObject)
			{
				items.remove(item);
				notifyDataSetChanged();
			}
			
			@Override
			public void responseException(String errorMessage)
			{
				ToastUtil.showMessage(ct, errorMessage);
			}
		}, true, null);
		try
		{
			req.execute(new BasicNameValuePair("orderId", item.json.getString("orderId")));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs one order's JSON with its selection flag, which survives row recycling because it
	 * lives here and not in the view.
	 */
	public static class OrderItem
	{
		public boolean check = false;
		public JSONObject json;
		public OrderItem(JSONObject json)
		{
			this.json = json;
		}
	}
}
